/*
 * Declares a package-private class with no members.
 */
package io.branch.referral;

class b0_2 {
}
