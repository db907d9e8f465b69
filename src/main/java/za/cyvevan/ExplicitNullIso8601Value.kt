package za.cyvevan

/**
 * This class just exists to differentiate between an Iso8601Value of null (i.e. an unset value)
 * and an explicit attempt by the user to set the Iso8601Value to null (i.e. clear the value)
 */
class ExplicitNullIso8601Value(val nullIso8601Value: Iso8601Value?)
