package unnamed;

/**
 * Receives name and value fields one at a time, then submit or cancel.
 */
public interface CaptchaHandler {

    public void setField(String n, String v);

    public void submit();

    public void cancel();
}
