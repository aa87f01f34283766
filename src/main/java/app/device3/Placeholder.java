/*
 * Declares an empty package-private class that has no members at all.
 */
package app.device3;

class Placeholder
{
}
