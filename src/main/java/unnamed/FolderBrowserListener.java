package unnamed;

/**
 * Told by FileBrowser when a folder listing is ready: the default media folder of a type, a folder
 * entered, a folder left (up to the roots too), or a listing that failed.
 */
public interface FolderBrowserListener {

    public void onDefaultFolderRead();

    public void onFolderEntered();

    public void onFolderLeft();

    public void onFolderReadFailed();
}
