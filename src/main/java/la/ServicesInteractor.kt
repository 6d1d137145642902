package la

/** The services a trip offers. */
interface ServicesInteractor {

    /** Kinds of service dialogs; code is the dialog's type. */
    enum class DialogType(val code: String) {
        EXCLUDED("EXCLUDED")
    }
}
