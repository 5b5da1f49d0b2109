package dc3p.vobj.andr;

/**
 * <p>constant values for message status and mail boxes</p>
 *
 */
public class VMessageContentProviderConstants {
    public static final int XIRMC_STATUS_UNREAD = 0; // 0 unread;
    public static final int XIRMC_STATUS_READ = 1; // 1 read;

    /**
     * Mail box numbers start at 1, and no box uses 0.
     */
    public static final int MAIL_BOX_IN = 1;
    public static final int MAIL_BOX_OUT = 2;
    public static final int MAIL_BOX_SENT = 3;
}
