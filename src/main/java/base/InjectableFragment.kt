package base

/** A fragment whose Hilt base injects it through the fragment's own component. */
abstract class InjectableFragment : BaseFragment()
