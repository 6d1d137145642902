package interactor

interface PaymentsInteractor

class PaymentsInteractorImpl : PaymentsInteractor
