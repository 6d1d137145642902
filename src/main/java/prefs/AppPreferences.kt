/*
 * Declares the AppPreferences type and an implementation with no members.
 */
package prefs

interface AppPreferences

class AppPreferencesImpl : AppPreferences
