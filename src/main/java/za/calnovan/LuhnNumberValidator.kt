package za.calnovan

import java.util.regex.Pattern

internal class LuhnNumberValidator {

    // calculates luhn sum to validate numbers
    // returns true if objectToCheck length >= 7, contains only numbers and sum % 10 == 0
    fun isPossibleUnitNumber(objectToCheck: String?): Boolean {

        if (objectToCheck == null) return false

        // The regex rejects empty strings, signs and spaces, so the Luhn sum only sees ASCII
        // digits.
        return Pattern.matches("[0-9]+", objectToCheck) && objectToCheck.length >= 7 &&
                calculateLuhnSum(objectToCheck) % 10 == 0
    }

    fun isPossibleImei(objectToCheck: String?): Boolean {

        if (objectToCheck == null) return false

        // An IMEI has exactly 15 digits, the last being its Luhn check digit.
        return Pattern.matches("[0-9]+", objectToCheck) && objectToCheck.length == 15 &&
                calculateLuhnSum(objectToCheck) % 10 == 0
    }

    private fun calculateLuhnSum(objectToCheck: String): Int {

        // Luhn sum: every second digit from the right is doubled
        var sum = 0
        // The rightmost (check) digit is not doubled; doubling starts with the second from the
        // right.
        var doubled = false
        for (i in objectToCheck.length - 1 downTo 0) {
            var currentDigit = Character.getNumericValue(objectToCheck[i])
            if (doubled) {
                currentDigit *= 2
                if (currentDigit > 9) {
                    // Equals the sum of the two digits, e.g. 7 doubled is 14, giving 4 + 1 = 5.
                    currentDigit = currentDigit % 10 + 1
                }
            }
            sum += currentDigit
            doubled = !doubled
        }
        return sum
    }
}
