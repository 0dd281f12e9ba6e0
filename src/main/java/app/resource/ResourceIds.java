/*
 * Holds two int constants with adjacent values, named as resource identifiers.
 */
package app.resource;

public final class ResourceIds
{
    public static final int firstResId = 0x7f080183;
    public static final int secondResId = 0x7f080184;
}
