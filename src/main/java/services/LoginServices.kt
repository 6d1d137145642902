package services

/** The login flow's services, injected into its fragments. */
class PrimaryLoginService

class SecondaryLoginService

class SharedLoginService

class LoginScreenService
