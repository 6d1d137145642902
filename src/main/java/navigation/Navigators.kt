package navigation

/** Navigation from the permissions wizard. */
class PermissionsWizardNavigator

/** Navigation from the preferences screen. */
class PreferencesNavigator

/** Navigation from the premium program screens. */
class PremiumNavigator
