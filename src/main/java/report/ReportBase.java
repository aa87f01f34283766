/*
 * An empty package-private class, visible only inside the report package.
 */
package report;

class ReportBase
{
}
