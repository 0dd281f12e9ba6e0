/*
 * Three fixed int resource ids, all sharing the 0x7f0d prefix.
 */
package app.res;

public final class ResourceIds {
    public static final int firstId = 0x7f0d0080;
    public static final int secondId = 0x7f0d0110;
    public static final int thirdId = 0x7f0d011c;
}
