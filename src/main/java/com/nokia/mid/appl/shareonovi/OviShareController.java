/*
 * Drives the screen flow of a media-sharing MIDlet. Each screen is a numeric state id that
 * showState turns into a canvas, and the states the user came from are kept on a history stack.
 * Input arrives through selectMenuItem, onOptionSelected, onTextEntered, cancelMenu, onCommand and
 * onDismissed. Network work runs in appState, whose callbacks reach this controller; requests
 * usually set pendingState first, and the callback then shows it through returnToPending. Startup
 * shows a logo, checks the remote configuration on a timer, then logs in and loads channels before
 * the main menu appears. Static helpers at the end let other classes read and change the
 * controller's private state.
 */
package com.nokia.mid.appl.shareonovi;

import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import unnamed.FolderBrowserListener;
import unnamed.AlertBase;
import unnamed.BaseCanvas;
import unnamed.BrowseView;
import unnamed.ChannelList;
import unnamed.CommandScreen;
import unnamed.ConfigRequest;
import unnamed.ConfigResult;
import unnamed.ConfirmAlert;
import unnamed.ContactInputScreen;
import unnamed.OptionsMenuListener;
import unnamed.ErrorAlert;
import unnamed.FileBrowser;
import unnamed.FileEntry;
import unnamed.SpinnerView;
import unnamed.FormParamTable;
import unnamed.MenuListener;
import unnamed.ImageCanvas;
import unnamed.SelectList;
import unnamed.PasswordInputScreen;
import unnamed.Log;
import unnamed.LongTextInputScreen;
import unnamed.MessageAlert;
import unnamed.CaptchaInputScreen;
import unnamed.Navigator;
import unnamed.NoticeAlert;
import unnamed.ImageListCanvas;
import unnamed.AlertListener;
import unnamed.ViewState;
import unnamed.SelectionMenu;
import unnamed.TextInputListener;
import unnamed.StringTable;
import unnamed.TextInputScreen;
import unnamed.ViewCallbacks;
import unnamed.ViewStack;

public final class OviShareController implements TextInputListener, Navigator, ViewCallbacks, MenuListener, OptionsMenuListener, FolderBrowserListener, AlertListener
{
    /**
     * Owning MIDlet, used to exit, to read application properties and to open URLs through
     * platformRequest.
     */
    private OviBase midlet;
    private Display display;
    /**
     * Canvas now on screen. setCurrentView discards it when another one replaces it.
     */
    private BaseCanvas currentView;
    /**
     * Model holding account, channel, file, upload and feed data; it was given this controller as
     * both of its listeners and reports back through the callback methods below.
     */
    private OviModel appState;
    /**
     * States the user came from. showState pushes onto it and popHistory rebuilds entries from it
     * without pushing again, so going back never grows the stack.
     */
    private ViewStack viewHistory;
    /**
     * State id and selection of the shown view. It is null before the main menu first appears or
     * while the comment feed is reloaded, and -1 while an update prompt is up.
     */
    private ViewState currentState = null;
    /**
     * State to show once an asynchronous request completes. returnToPending shows it and clears
     * it; error callbacks null it so a late result cannot jump screens.
     */
    private ViewState pendingState = null;
    /**
     * Empty text used for unused soft-key labels and as the prefix that turns numbers into
     * strings.
     */
    private static String blank = "";
    /**
     * Set when the configuration demands a forced update; onCommand then exits on command 2
     * instead of continuing to the login.
     */
    private boolean updateForced = false;
    private String updateUrl;
    /**
     * When true, upload outcomes end the application instead of showing alerts; resetSession
     * clears it.
     */
    private boolean exitAfterUpload = false;
    /**
     * Set when the last queued upload finished while exitAfterUpload was on, so that onReconnect
     * exits.
     */
    private boolean exitOnReconnect = false;
    /**
     * Set by onFilesHandedOver when handed-over files were accepted. It makes the upload form the
     * entry screen, makes back and some commands quit, and changes how the upload form is laid
     * out.
     */
    private boolean launchedWithFiles = false;
    /**
     * Key that last paged the full-size image view (state 13); cancelMenu replays a left or right
     * step after cancelling a slow image load.
     */
    private int lastNavigationKey = 0;
    /**
     * API root with a trailing slash, written by checkConfig from the fetched configuration.
     */
    public static String baseUrl = null;
    /**
     * Text screen to reopen after an alert is dismissed; onTextEntered and onTextCancelled clear
     * it.
     */
    private TextInputScreen openTextBox = null;
    /**
     * True once checkConfig received a configuration; while false, onCommand retries the check
     * after a network error.
     */
    private boolean configLoaded = false;
    /**
     * Read by onTaskAdded to choose between a spinner with and without a Cancel option.
     */
    private boolean viewReady = false;
    /**
     * Set when the upload flow starts from the main menu; the next jump to the upload form then
     * uses 10002 so the upload button is focused, and the flag is cleared.
     */
    private boolean uploadFromMainMenu = false;
    /**
     * Remembered when handed-over files exceed the count limit; shown and cleared once the first
     * real screen appears.
     */
    private boolean fileLimitErrorPending = false;
    /**
     * Remembered when a handed-over file is too large; shown and cleared like
     * fileLimitErrorPending.
     */
    private boolean fileSizeErrorPending = false;
    /**
     * Set when a comment is posted from state 14; returning to state 16 then resets its selection
     * and fetches comments again.
     */
    private boolean commentsChanged = false;
    /**
     * Tracks the options menu so that onUploadComplete does not rebuild the view underneath it.
     */
    private boolean optionsMenuOpen = false;
    /**
     * Refresh deferred by onUploadComplete while the options menu was open; onOptionsClosed
     * performs it.
     */
    private boolean refreshPending = false;
    /**
     * Set when the configuration request reported a non-blank country code; the start menu then
     * shows a third entry and its second entry opens the sign-up terms (state 20).
     */
    private boolean mccKnown = false;
    /**
     * Listener for the upload-size notice when the app was launched with files.
     */
    private AlertListener returnToMainListener = new ResetListener(this);

    /**
     * The order matters: checkConfig reads the size of the current displayable, so the logo must
     * be on screen before the check runs, and the model must exist before the logo view loads its
     * resources.
     */
    public OviShareController(Display display, OviBase midlet)
            throws IOException {
        viewHistory = new ViewStack();
        this.display = display;
        this.midlet = midlet;
        appState = new OviModel(this, this, midlet);
        BaseCanvas.setNavigator(this);
        setCurrentView(createLogoView(true));
        // The configuration check starts 200 ms later on a timer thread, so the constructor
        // returns without waiting on the network.
        scheduleConfigCheck(200L);
    }

    /**
     * Each call creates a new Timer that runs one ConfigCheckTask once after the delay.
     */
    private void scheduleConfigCheck(long delay) {
        new Timer().schedule(new ConfigCheckTask(this), delay);
    }

    /**
     * Shows the logo, reloading resources, and then asks the model to sign in with the saved
     * token.
     */
    public final void restartView() {
        Log.trace();
        setCurrentView(createLogoView(true));
        appState.loginWithStoredToken();
        Log.trace();
    }

    /**
     * Refuses to stack one Alert on top of another, so the first alert stays visible. The false
     * result lets callers such as onConnectionFailed undo state they set up for the dialog.
     */
    private boolean showDisplayable(Displayable displayable) {
        if (displayable instanceof Alert && display.getCurrent() instanceof Alert) {
            return false;
        }
        this.display.setCurrent(displayable);
        return true;
    }

    /**
     * The new view is made current before the old one is discarded, and a running spinner on the
     * old view is stopped first. On the first call there is no old view.
     */
    private void setCurrentView(BaseCanvas view) {
        if (currentView != null) {
            if (currentView instanceof SpinnerView) {
                ((SpinnerView) currentView).hideSpinner();
            }
            showDisplayable(view);
            currentView.discard();
            currentView = null;
        } else {
            showDisplayable(view);
        }
        currentView = view;
    }

    /**
     * Builds the canvas for the state id, shows it and, when saveToHistory is set, pushes the
     * state being left before recording the new one. The menu flags are cleared and viewReady is
     * set because any new view ends a pending menu or request. An id not handled below leaves the
     * view null.
     */
    private void showState(ViewState state, boolean saveToHistory) {
        refreshPending = false;
        optionsMenuOpen = false;
        viewReady = true;
        BaseCanvas view = null;
        int viewType = state.getStateId();
        int selectedIndex = state.getSelectedIndex();
        // Start menu. With a known country code it has three entries and otherwise two, so
        // selectMenuItem maps entry 1 to sign-up or to the info page depending on mccKnown.
        if (viewType == 5) {
            if (mccKnown) {
                view = FileEntry.createList(new String[]{
                        StringTable.get(150),
                        StringTable.get(53),
                        StringTable.get(99)
                    }, this, selectedIndex, new String[]{
                        blank,
                        StringTable.get(10),
                        StringTable.get(4)
                    });
            } else {
                view = FileEntry.createList(new String[]{
                        StringTable.get(150),
                        StringTable.get(99)
                    }, this, selectedIndex, new String[]{
                        blank,
                        StringTable.get(10),
                        StringTable.get(4)
                    });
            }
        } else if (viewType == 6) {
            // Sign-up form with rows username, masked password, contact, captcha and the submit
            // button (row 4). The last argument is true until appState reports the fields
            // complete, and selectMenuItem ignores row 4 in that case too.
            SelectionMenu form = FileEntry.createButtonListWithImage(new String[]{
                        StringTable.get(174),
                        StringTable.get(123),
                        StringTable.get(36),
                        StringTable.get(138),
                        StringTable.get(152)
                    }, new String[]{
                        appState.getUsername(),
                        appState.getMaskedPassword(),
                        appState.getSignupContact(),
                        appState.getSignupCaptcha(),
                        blank
                    }, this, appState.oviButtonImage, appState.oviButtonPressedImage,
                    4, appState.getCaptchaImage(), 4, new String[]{
                        blank,
                        StringTable.get(10),
                        StringTable.get(0)
                    }, selectedIndex, !appState.isSignupComplete());
            form.setTitle(StringTable.get(49));
            view = form;
        } else if (viewType == 7) {
            // Sign-in form: username, masked password and the sign-in button at row 2, which stays
            // inactive until credentials exist.
            SelectionMenu form = FileEntry.createButtonList(new String[]{
                        StringTable.get(174),
                        StringTable.get(123),
                        StringTable.get(144)
                    }, new String[]{
                        appState.getUsername(),
                        appState.getMaskedPassword(),
                        blank
                    }, this, appState.oviButtonImage, appState.oviButtonPressedImage,
                    2, new String[]{
                        blank,
                        StringTable.get(10),
                        StringTable.get(0)
                    }, selectedIndex, !appState.hasCredentials());
            form.setTitle(StringTable.get(146));
            view = form;
        } else if (viewType == 0) {
            new StringBuffer().append(
                    "== OviController.setView - getting main menu with item num ").append(
                    selectedIndex).append("..").toString();
            Log.trace();
            // Main menu. Entries 4 and 5 show the upload-queue and draft counts when non-zero, for
            // example "3" queued uploads fill string 119. The four option labels match cases 0 to
            // 3 of onOptionSelected for state 0.
            view = FileEntry.createListWithOptions(new String[]{
                        StringTable.get(163),
                        StringTable.get(110),
                        StringTable.get(106),
                        StringTable.get(108),
                        appState.getUploadQueueSize() != 0 ? StringTable.get(
                        119, new String[]{
                            new StringBuffer().append(blank).append(appState.getUploadQueueSize()).toString()
                        }) : StringTable.get(116),
                        appState.getDraftListSize() != 0 ? StringTable.get(
                        64, new String[]{
                            new StringBuffer().append(blank).append(appState.getDraftListSize()).toString()
                        }) : StringTable.get(62),
                        StringTable.get(86)
                    }, this, new String[]{
                        StringTable.get(55),
                        StringTable.get(82),
                        StringTable.get(8),
                        StringTable.get(151)
                    }, this, selectedIndex, new String[]{
                        StringTable.get(7),
                        StringTable.get(10),
                        StringTable.get(4)
                    });
            Log.trace();
        } else if (viewType == 18) {
            // Upload type menu: image, video and audio, in the order selectMenuItem passes to
            // openBrowser. The left soft key is shown only when files are already selected;
            // pressing a non-fire key then goes to the upload form.
            SelectionMenu form = FileEntry.createList(new String[]{
                        StringTable.get(89),
                        StringTable.get(178),
                        StringTable.get(21)
                    }, this, selectedIndex, new String[]{
                        appState.hasSelectedFiles() ? StringTable.get(2) : blank,
                        StringTable.get(10),
                        StringTable.get(0)
                    });
            form.setTitle(StringTable.get(162));
            view = form;
        } else if (viewType == 8) {
            // currentState is still the state being left at this point, so the repeatable flag
            // lands on the entry that is pushed to history below.
            currentState.setRepeatable(true);
            String[] names = appState.getBrowserNames();
            // The selection is clamped to the list; for an empty list min gives -1 and max lifts
            // it back to 0.
            SelectionMenu form = FileEntry.createFollowingList(names,
                    appState.getEmptyLabels(), this, Math.max(0,
                    Math.min(selectedIndex, names.length - 1)),
                    appState.getBrowserKeyLabels(), appState.getBrowserIcons());
            form.setTitle(StringTable.get(168));
            view = form;
        } else if (viewType == 24) {
            // Gallery views for audio, video and image; fileTypeForState maps these same ids back
            // to file types.
            view = createBrowseView(selectedIndex, 20);
        } else if (viewType == 25) {
            view = createBrowseView(selectedIndex, 177);
        } else if (viewType == 26) {
            view = createBrowseView(selectedIndex, 88);
        } else if (viewType == 12) {
            // Unreadable files are dropped first so the counts, previews and summary all describe
            // the same set.
            appState.removeUnreadableFiles();
            ImageListCanvas grid;
            // When launched with files, the button form takes focus on the upload button (row 2)
            // and the preview grid is disabled. Otherwise the grid is active and the form starts
            // at the row encoded as 10000 plus the row number, or row 1.
            if (launchedWithFiles) {
                Image[] previewImages = appState.getSelectedFileImages();
                SelectionMenu form = FileEntry.createButtonListWithIcons(new String[]{
                            StringTable.get(25),
                            StringTable.get(60),
                            StringTable.get(169)
                        }, appState.getUploadSummary(), this, appState.oviButtonImage,
                        appState.oviButtonPressedImage, 2, new String[][]{
                            {
                                blank,
                                StringTable.get(10),
                                StringTable.get(0)
                            },
                            {
                                blank,
                                StringTable.get(3),
                                StringTable.get(0)
                            },
                            {
                                blank,
                                StringTable.get(10),
                                StringTable.get(0)
                            }
                        }, 2, new Image[]{
                            appState.isSelectedChannelLocked() ? appState.lockImage : null,
                            null,
                            null
                        }, !appState.hasSelectedFiles(), true);
                grid = FileEntry.createImageList(previewImages, new String[]{
                    blank,
                    blank,
                    !launchedWithFiles ? StringTable.get(1) : StringTable.get(0)
                }, this, appState.getSelectedFileCount() == 1 ? StringTable.get(161) : StringTable.get(
                        170, new String[]{
                            new StringBuffer().append(blank).append(appState.getSelectedFileCount()).toString()
                        }), null, this, form, selectedIndex,
                        StringTable.get(126));
                form.setEnabled(true);
                grid.setEnabled(false);
            } else {
                SelectionMenu form = FileEntry.createButtonListWithIcons(new String[]{
                            StringTable.get(25),
                            StringTable.get(60),
                            StringTable.get(169)
                        }, appState.getUploadSummary(), this, appState.oviButtonImage,
                        appState.oviButtonPressedImage, 2, new String[][]{
                            {
                                blank,
                                StringTable.get(10),
                                !launchedWithFiles ? StringTable.get(1) : StringTable.get(0)
                            },
                            {
                                blank,
                                StringTable.get(3),
                                !launchedWithFiles ? StringTable.get(1) : StringTable.get(0)
                            },
                            {
                                blank,
                                StringTable.get(10),
                                !launchedWithFiles ? StringTable.get(1) : StringTable.get(0)
                            }
                        }, selectedIndex >= 10000 ? selectedIndex - 10000 : 1,
                        new Image[]{
                            appState.isSelectedChannelLocked() ? appState.lockImage : null,
                            null,
                            null
                        }, !appState.hasSelectedFiles(), true);
                Image[] previewImages = appState.getSelectedFileImages();
                grid = FileEntry.createImageList(previewImages, new String[]{
                    StringTable.get(7),
                    StringTable.get(3),
                    !launchedWithFiles ? StringTable.get(1) : StringTable.get(0)
                },
                        this, appState.getSelectedFileCount() == 1 ? StringTable.get(161) : StringTable.get(
                        170, new String[]{
                            new StringBuffer().append(blank).append(appState.getSelectedFileCount()).toString()
                        }), previewImages.length > 0 ?
                        new String[]{
                                StringTable.get(19),
                                StringTable.get(133)
                            } : new String[]{
                                StringTable.get(19)
                            }, this,
                        form, selectedIndex,
                        StringTable.get(126));
            }
            view = grid;
        } else if (viewType == 1) {
            String[] titles = appState.getChannelListNames();
            // Channel list. A remembered index past the end falls back to the last channel, and
            // the lock icons mark locked channels.
            SelectionMenu form = FileEntry.createListWithIcons(titles, this,
                    new String[]{
                        StringTable.get(132)
                    }, this, selectedIndex < titles.length
                    ? selectedIndex
                    : titles.length - 1, new String[]{
                        StringTable.get(7),
                        StringTable.get(10),
                        StringTable.get(0)
                    }, appState.getChannelLockIcons());
            form.setTitle(StringTable.get(139));
            view = form;
        } else if (viewType == 9) {
            // Data counter screen with three rows. Its only option resets the counters in
            // onOptionSelected.
            SelectionMenu form = FileEntry.createTwoLineList(new String[]{
                        StringTable.get(46),
                        StringTable.get(41),
                        StringTable.get(44)
                    }, appState.getDataCounterTexts(), this,
                    new String[]{
                        StringTable.get(134)
                    }, this, 120000, new String[]{
                        StringTable.get(7),
                        blank,
                        StringTable.get(0)
                    });
            form.setTitle(StringTable.get(54));
            view = form;
        } else if (viewType == 11) {
            String[] dates = appState.getOutboxDates();
            // Outbox with per-item statuses, actions and images; the selection is clamped into
            // range, and 0 when the outbox is empty.
            SelectionMenu form = FileEntry.createTwoLineListWithIcons(
                    dates, appState.getOutboxStatuses(), this, appState.getOutboxActions(), this, Math.max(
                    Math.min(selectedIndex, dates.length - 1), 0), appState.getOutboxRows(),
                    appState.getOutboxImages());
            form.setTitle(StringTable.get(118));
            view = form;
        } else if (viewType == 10) {
            String[] titles = appState.getDraftTitles();
            // Drafts list. The options listener is passed only when drafts exist, so an empty list
            // offers no delete action.
            SelectionMenu form = FileEntry.createTwoLineListWithIcons(
                    titles, appState.getDraftCounts(), this, FileEntry.replicateRowsOr(
                    new String[]{
                        StringTable.get(66)
                    }, appState.getDraftTitles().length, null), titles.length != 0
                    ? this
                    : null, Math.max(Math.min(selectedIndex, titles.length - 1), 0), FileEntry.replicateRowsOr(
                    new String[]{
                        StringTable.get(7),
                        StringTable.get(3),
                        StringTable.get(0)
                    }, titles.length, new String[]{
                        blank,
                        blank,
                        StringTable.get(0)
                    }), appState.getDraftImages());
            form.setTitle(StringTable.get(63));
            view = form;
        } else if (viewType == 3) {
            // Own media thumbnails. The left soft-key label is blank when the model has no page
            // options.
            Image[] icons = appState.loadThumbnailImages();
            String[] optionLabels = appState.getPageOptions();
            view = FileEntry.createThumbnailView(icons, null, null, FileEntry.replicateRowsOr(
                    new String[]{
                        optionLabels == null ? blank : StringTable.get(7),
                        StringTable.get(143),
                        StringTable.get(0)
                    }, icons.length, new String[]{
                        blank,
                        blank,
                        StringTable.get(0)
                    }), this, StringTable.get(109), optionLabels, Math.max(
                    0, Math.min(selectedIndex, icons.length - 1)), this);
        } else if (viewType == 4) {
            // Contacts' media thumbnails with owner and channel names; options are offered only
            // when at least one thumbnail exists.
            Image[] icons = appState.loadThumbnailImages();
            view = FileEntry.createThumbnailView(icons, appState.getThumbnailOwnerNames(),
                    appState.getThumbnailChannelNames(), FileEntry.replicateRows(
                    appState.getMediaKeyLabels(), icons.length), this, StringTable.get(107),
                    icons.length > 0 ? appState.getMediaOptions() : null,
                    Math.max(0, Math.min(selectedIndex, icons.length - 1)), this);
        } else if (viewType == 13) {
            String label;
            boolean fromContacts = false;
            lastNavigationKey = 0;
            // Comment actions are offered only when the image was opened from the contacts' media
            // view (state 4). This is detected from the state being left or from the top of
            // history, because paging between images rebuilds state 13 without a push.
            ViewState prev = viewHistory.peek();
            if ((currentState != null && currentState.getStateId() == 4)
                    || (prev != null && (prev.getStateId() == 4))) {
                fromContacts = true;
            }
            label = appState.getActiveMediaTitle();
            view = FileEntry.createImageView(appState.getFullSizeImage(), new String[]{
                        fromContacts ? StringTable.get(7) : blank,
                        fromContacts ? StringTable.get(29) : blank,
                        StringTable.get(0)
                    }, this, label == null ? appState.getActiveMediaId() : label, fromContacts
                    ? new String[]{StringTable.get(18)}
                    : null, this);
        } else if (viewType == 14) {
            // Full-size image opened from a comment item; it always offers the comment option.
            String label = appState.getActiveMediaTitle();
            view = FileEntry.createImageView(appState.getFullSizeImage(), new String[]{
                        StringTable.get(7),
                        blank,
                        StringTable.get(0)
                    }, this, label == null ? appState.getActiveMediaId() : label,
                    new String[]{
                        StringTable.get(18)
                    }, this);
        } else if (viewType == 2) {
            // Comment feed grouped by item. The middle soft key appears only when there are feed
            // items.
            view = FileEntry.createGroupedList(appState.getFeedGroupSummaries(), this, selectedIndex, new String[]{
                        blank,
                        appState.getFeedItemCount() > 0 ? StringTable.get(10) : blank,
                        StringTable.get(0)
                    }, StringTable.get(105), appState.getFeedThumbnails(), 1, true);
        } else if (viewType == 15) {
            String[] labels = appState.getFeedItemSummaries();
            // Comments for an item opened from the contacts' media; the list goes inside an item
            // header with thumbnail, title (or id when untitled) and channel.
            SelectList list = FileEntry.createSelectList(labels, this, appState.getFeedItemRows(), this,
                    Math.min(selectedIndex, labels.length - 1), FileEntry.replicateRowsOr(
                    new String[]{
                        StringTable.get(7),
                        blank,
                        StringTable.get(0)
                    }, labels.length, new String[]{
                        StringTable.get(7),
                        blank,
                        StringTable.get(0)
                    }));
            list.setEmptyText(StringTable.get(71));
            String label = appState.getActiveMediaTitle();
            view = FileEntry.createItemMenu(StringTable.get(179), appState.getThumbnailImage(), new String[]{
                        label == null ? appState.getActiveMediaId() : label,
                        appState.getActiveMediaChannel()
                    }, this,
                    this, list);
        } else if (viewType == 16) {
            String[] labels = appState.getFeedItemSummaries();
            // A selection of 10000 or more is turned back into a plain list position before it is
            // clamped to the last comment.
            int position = selectedIndex >= 10000 ? selectedIndex - 10000 : selectedIndex;
            int clamped = Math.min(position, labels.length - 1);
            SelectList list = FileEntry.createSelectList(labels, this, appState.getFeedItemRows(), this,
                    clamped,
                    FileEntry.replicateRowsOr(new String[]{
                        StringTable.get(7),
                        StringTable.get(143),
                        StringTable.get(0)
                    }, labels.length, new String[]{
                        StringTable.get(7),
                        StringTable.get(143),
                        StringTable.get(0)
                    }));
            list.setEmptyText(StringTable.get(71));
            String label = appState.getActiveMediaTitle();
            view = FileEntry.createItemMenu(StringTable.get(179), appState.getThumbnailImage(), new String[]{
                        label == null ? appState.getActiveMediaId() : label,
                        appState.getActiveMediaChannel()
                    }, this,
                    this, list);
        } else if (viewType == 19) {
            // Info page with highlight off; fire goes to the help topic list (state 27).
            SelectList item = FileEntry.createTitledList(new String[]{
                        StringTable.get(97)
                    }, this, 0, new String[]{
                        blank,
                        StringTable.get(87),
                        StringTable.get(0)
                    }, StringTable.get(98), null);
            item.suppressHighlight(true);
            view = item;
        } else if (viewType == 20) {
            // Sign-up terms: terms, privacy, agreement toggle, promotion toggle and continue. Rows
            // 2 and 3 show cross or circle images for their toggles, and the button line is
            // skipped until the user has agreed.
            SelectionMenu form = FileEntry.createWrappedButtonList(new String[]{
                        StringTable.get(131),
                        StringTable.get(130),
                        StringTable.get(14),
                        StringTable.get(13),
                        StringTable.get(129)
                    }, this, appState.oviButtonImage, appState.oviButtonPressedImage,
                    4, selectedIndex, FileEntry.replicateRows(new String[]{
                        blank,
                        StringTable.get(10),
                        StringTable.get(0)
                    }, 5), new Image[]{
                        null,
                        null,
                        appState.isUserAgreed() ? appState.crossImage : appState.circleImage,
                        appState.isPromotionalAccepted() ? appState.crossImage : appState.circleImage,
                        null
                    }, 2, !appState.isUserAgreed(), 3);
            form.setTitle(StringTable.get(154));
            view = form;
        } else if (viewType == 21) {
            // Terms text loaded by onLegalText. State 22 shows the privacy text through the same
            // field.
            SelectList item = FileEntry.createTermsList(new String[]{
                        appState.getTerms()
                    }, this, 0, new String[]{
                        blank, blank, StringTable.get(0)
                    }, StringTable.get(142), null);
            item.suppressHighlight(true);
            view = item;
        } else if (viewType == 22) {
            SelectList item = FileEntry.createTermsList(new String[]{
                        appState.getTerms()
                    }, this, 0, new String[]{
                        blank, blank, StringTable.get(0)
                    }, StringTable.get(128), null);
            item.suppressHighlight(true);
            view = item;
        } else if (viewType == 23) {
            // About screen; the MIDlet-Version property is put into string 12.
            SelectList item = FileEntry.createTitledList(new String[]{
                        StringTable.get(12,
                        new String[]{
                            blank + midlet.getAppProperty("MIDlet-Version")
                        })
                    }, this, 0, new String[]{
                        blank, blank, StringTable.get(0)
                    }, appState.oviLogoImage, null);
            item.suppressHighlight(true);
            view = item;
        } else if (viewType == 27) {
            // Eleven help topics. selectMenuItem opens state 28 with the chosen index, and the
            // switch below maps that index to a title and body.
            SelectionMenu form = FileEntry.createList(new String[]{
                    StringTable.get(52),
                    StringTable.get(149),
                    StringTable.get(24),
                    StringTable.get(40),
                    StringTable.get(166),
                    StringTable.get(185),
                    StringTable.get(182),
                    StringTable.get(28),
                    StringTable.get(188),
                    StringTable.get(95),
                    StringTable.get(92)
                    }, this, selectedIndex, new String[]{
                            blank,
                            StringTable.get(10),
                            StringTable.get(0)
                         });
            form.setTitle(StringTable.get(85));
            view = form;
        } else if (viewType == 28) {
            String title = blank;
            String details = blank;
            // Index 1 fills a site address into its body text. An index outside 0 to 10 leaves
            // both title and body blank.
            switch (selectedIndex) {
                case 0:
                    title = StringTable.get(51);
                    details = StringTable.get(50);
                    break;
                case 1:
                    title = StringTable.get(148);
                    details = StringTable.get(147, new String[]{"http://share.example/mobile/"});
                    break;
                case 2:
                    title = StringTable.get(23);
                    details = StringTable.get(22);
                    break;
                case 3:
                    title = StringTable.get(39);
                    details = StringTable.get(38);
                    break;
                case 4:
                    title = StringTable.get(165);
                    details = StringTable.get(164);
                    break;
                case 5:
                    title = StringTable.get(184);
                    details = StringTable.get(183);
                    break;
                case 6:
                    title = StringTable.get(182);
                    details = StringTable.get(181);
                    break;
                case 7:
                    title = StringTable.get(27);
                    details = StringTable.get(26);
                    break;
                case 8:
                    title = StringTable.get(187);
                    details = StringTable.get(186);
                    break;
                case 9:
                    title = StringTable.get(94);
                    details = StringTable.get(93);
                    break;
                case 10:
                    title = StringTable.get(91);
                    details = StringTable.get(90);
                    break;
                default:
                    break;
            }
            SelectList item = FileEntry.createTitledList(new String[]{
                    details
                    },
                    this, 0, new String[]{blank, blank,
                        StringTable.get(0)}, title, null);
            item.suppressHighlight(true);
            view = item;
        }

        setCurrentView(view);
        // A thumbnail download that failed earlier is restarted once a thumbnail view is back on
        // screen.
        if (appState.hasThumbnailError() && ((viewType == 3) || (viewType == 4))) {
            appState.ensureThumbnails(true);
        }
        // The previous state, not the new one, goes onto history, so the top of history is always
        // where back leads.
        if (saveToHistory) {
            viewHistory.push(currentState);
        }
        currentState = state;
    }

    private void navigateToState(int stateId, int selectedIndex) {
        showState(new ViewState(stateId, selectedIndex), true);
    }

    /**
     * Rebuilds a state in place without touching history; the boolean is ignored.
     */
    private void navigateReplace(int stateId, int selectedIndex, boolean unused) {
        showState(new ViewState(stateId, selectedIndex), false);
    }

    private void navigateToState(int stateId) {
        showState(new ViewState(stateId), true);
    }

    /**
     * After an asynchronous result, shows the awaited state and pushes the current one. With
     * nothing pending it rebuilds the current view, keeping its selection.
     */
    private void returnToPending() {
        if (pendingState != null) {
            showState(pendingState, true);
            pendingState = null;
            return;
        }
        refreshCurrentView();
    }

    /**
     * Keeps the live cursor of the view, except in state 4, where onOptionSelected resets the
     * stored selection to 0 before paging and the view's old cursor must not win. It requires a
     * non-null currentState.
     */
    private void refreshCurrentView() {
        Log.trace();
        if (currentView != null && currentState.getStateId() != 4) {
            navigateReplace(currentState.getStateId(), currentView.getSelectedIndex(), false);
        } else {
            navigateReplace(currentState.getStateId(), currentState.getSelectedIndex(), false);
        }
        Log.trace();
    }

    /**
     * Does nothing on empty history. The state being left is dropped, not pushed. A comment list
     * (16) whose comments changed is reopened at the top and its comments are fetched again.
     */
    private void popHistory() {
        Log.trace();
        if (!viewHistory.isEmpty()) {
            ViewState entry = viewHistory.pop();
            if (entry.getStateId() == 16 && commentsChanged) {
                entry.setSelectedIndex(0);
                showState(entry, false);
                appState.fetchActiveMediaComments();
            } else {
                showState(entry, false);
            }
        }
        Log.trace();
    }

    public final void releaseThumbnails() {
        appState.clearThumbnails();
    }

    /**
     * True once a state's view is shown; cleared when a sign-in, sign-up or comment request starts,
     * so its spinner offers no Cancel, and set again by the next state shown.
     */
    final boolean isReady() {
        return viewReady;
    }

    /**
     * Logo canvas. Resource loading is skipped when onCommand retries the configuration check
     * after a network error.
     */
    private BaseCanvas createLogoView(boolean loadResources) {
        Log.trace();
        ImageCanvas view = new ImageCanvas(null, "/ovi_logo.png", null, null, null, null, -1.0, 1.61803398874989);
        if (loadResources) {
            appState.loadResources();
        }
        Log.trace();
        return view;
    }

    /**
     * Gallery canvas with thumbnails, names, soft keys and selection markers taken from the model.
     */
    private BaseCanvas createBrowseView(int selectedIndex, int titleId) {
        Image[] thumbnails = appState.getGalleryImages();
        String[] captions = appState.getGalleryNames();
        String[][] softKeyLabels = appState.getGalleryKeyLabels();
        String title = StringTable.get(titleId);
        Image[] markers = appState.getGalleryMarkers();
        return new BrowseView(title, thumbnails, captions, null, softKeyLabels, this, null, null, selectedIndex, null, null, null, null, markers);
    }

    /**
     * Shows a spinner only when the view supports one and the model has work. While a sign-in,
     * sign-up or comment request runs (viewReady false) it cannot be cancelled.
     */
    public final void onTaskAdded() {
        if (currentView instanceof SpinnerView && appState.isBusy()) {
            if (!viewReady) {
                ((SpinnerView) currentView).showSpinner();
                return;
            }
            ((SpinnerView) currentView).showSpinnerWithCancel();
        }
    }

    public final void hideSpinner() {
        Log.trace();
        if (currentView != null && currentView instanceof SpinnerView) {
            ((SpinnerView) currentView).hideSpinner();
        }
    }

    public final void onAllTasksRemoved() {
        hideSpinner();
    }

    /**
     * The pending main-menu target survives so a running login can still finish, but any other
     * target is dropped. Thumbnail views are left because their data may be incomplete.
     */
    public final void onConnectionFailed() {
        Log.trace();
        if (pendingState != null && pendingState.getStateId() != 0) {
            pendingState = null;
        }
        if (currentState != null && (currentState.getStateId() == 3 || currentState.getStateId() == 4)) {
            popHistory();
        }
        // With queued uploads the queue is saved first. A failure while an upload error is already
        // flagged drops the current upload and shows alert 160. A first failure flags the error
        // and asks to retry (string 159); onCommand then retries on command 1 or drops the upload.
        if (appState.getUploadQueueSize() > 0) {
            appState.saveAll();
            if (appState.hasUploadError()) {
                appState.setUploadError(false);
                appState.completeCurrentUpload(false);
                showDisplayable(new AlertBase(StringTable.get(160), this).getDisplayable());
                return;
            }
            appState.setUploadError(true);
            ConfirmAlert dialog = new ConfirmAlert(StringTable.get(159), this);
            if (exitAfterUpload) {
                appState.setUploadError(false);
                appState.completeCurrentUpload(false);
                exitApp();
                return;
            }
            // When another alert already covers the screen the question cannot be asked, so the
            // flag is cleared and the upload dropped rather than leaving a prompt that never
            // appears.
            if (!showDisplayable(dialog.getDisplayable())) {
                appState.setUploadError(false);
                appState.completeCurrentUpload(false);
            }
            return;
        }
        // The network error flag makes the next onCommand or onDismissed handle this alert first.
        appState.setNetworkError(true);
        if (currentView != null && currentView instanceof SpinnerView) {
            ((SpinnerView) currentView).hideSpinner();
        }
        showDisplayable(new ConfirmAlert(StringTable.get(141), this).getDisplayable());
        Log.trace();
    }

    /**
     * A timed-out request must not open its target later, so the pending state is dropped.
     */
    public final void onRequestTimedOut() {
        pendingState = null;
        showDisplayable(new ErrorAlert(112, this).getDisplayable());
    }

    public final void showCaptchaError() {
        showDisplayable(new ErrorAlert(81, this).getDisplayable());
    }

    /**
     * Stores the channels, then finishes whatever flow requested them. A pending main menu means a
     * login just finished: user data loads and history is cleared so the main menu becomes the
     * root, or the upload form when the app was launched with files.
     */
    public final void onChannelsReceived(ChannelList channels) {
        Log.trace();
        appState.setChannelList(channels);
        if (pendingState != null) {
            int returnState = pendingState.getStateId();
            if (returnState == 0) {
                appState.loadUserData(true);
                currentState = null;
                viewHistory.clear();
                if (launchedWithFiles) {
                    pendingState = new ViewState(12);
                }
            }
        } else if (currentState != null && currentState.getStateId() == 1) {
            currentState.setSelectedIndex(0);
        }
        returnToPending();
        // Errors about handed-over files are shown only now, over the first real screen; at most
        // one of the two is shown.
        if (fileLimitErrorPending) {
            showFileLimitError();
            fileLimitErrorPending = false;
        } else if (fileSizeErrorPending) {
            showFileTooBigError();
            fileSizeErrorPending = false;
        }
        Log.trace();
    }

    /**
     * Requires a non-null pendingState. During login the session is dropped; if no screen is up
     * yet, or only the update prompt, the start menu is shown instead of an alert.
     */
    public final void onChannelsFailed(String message) {
        Log.trace();
        int pending = pendingState.getStateId();
        if (pending == 0) {
            appState.logout();
            pendingState = null;
            if (currentState == null || currentState.getStateId() == -1) {
                currentState = null;
                viewHistory.clear();
                pendingState = null;
                navigateToState(5);
                return;
            }
        }
        showDisplayable(new ErrorAlert(message, this).getDisplayable());
    }

    public final void onCommentPosted(boolean success, String result) {
        Log.trace();
        if (!success) {
            showDisplayable(new ErrorAlert(17, this).getDisplayable());
        } else {
            // Only a comment posted from state 14 marks the list in history as stale; comments
            // posted from lists 15 and 16 are refetched when the alert is dismissed.
            if (currentState != null && currentState.getStateId() == 14) {
                commentsChanged = true;
            }
            AlertBase message = new AlertBase(StringTable.get(16), this);
            appState.setNewCommentId(result);
            showDisplayable(message.getDisplayable());
        }
        Log.trace();
    }

    public final void onCommentDeleted() {
        // The item is removed from the local list before the confirmation appears, so the rebuilt
        // list no longer shows it.
        appState.removeDeletedFeedItem();
        showDisplayable(new AlertBase(56, this).getDisplayable());
    }

    public final void onUnexpectedResponse() {
        showDisplayable(new ErrorAlert(57, this).getDisplayable());
    }

    public final void showComments(Vector items) {
        Log.trace();
        commentsChanged = false;
        // The awaited list is shown only when the model accepts the items.
        if (appState.setFeedItems(items)) {
            returnToPending();
        }
        Log.trace();
    }

    public final void onCommentDeleteFailed(String message) {
        // Dismissal goes to a StateCheckListener instead of this controller.
        ErrorAlert dialog = new ErrorAlert(message, new StateCheckListener(this));
        showDisplayable(dialog.getDisplayable());
    }

    public final void onMediaList(FormParamTable mediaList) {
        Log.trace();
        // The awaited view opens only when the model reports the thumbnails ready.
        if (appState.loadThumbnails(mediaList)) {
            returnToPending();
        }
        Log.trace();
    }

    public final void showError(String message) {
        pendingState = null;
        showDisplayable(new ErrorAlert(message, this).getDisplayable());
    }

    /**
     * Applies the pending thumbnails and shows the awaited view. For a count above 1, the model is
     * asked to trim to count + 1, for example 6 when 5 files were saved.
     */
    public final void onThumbnailsSaved(int count) {
        new StringBuffer().append(
                "=> OviController.allMediaFilesSaved, count ").append(count).toString();
        Log.trace();
        appState.applyPendingThumbnails();
        returnToPending();
        if (count > 1) {
            appState.trimThumbnails(count + 1);
        }
        Log.trace();
    }

    /**
     * The dismissal goes to a RetryListener, which handles retrying; the pending target is
     * dropped.
     */
    public final void onThumbnailsFailed() {
        pendingState = null;
        showDisplayable(new ErrorAlert(81, new RetryListener(this)).getDisplayable());
    }

    public final void onLoginFailed(boolean dismiss, String message, String detail) {
        showDisplayable(new ErrorAlert(message, this).getDisplayable());
    }

    /**
     * The error code picks the sign-up row to focus: 66, 77 and 106 select row 2 (contact), 150
     * row 1 (password), 152 row 3 (captcha), and any other code row 0. For example, code 150
     * rebuilds the form with the password row highlighted under the error alert.
     */
    public final void onSignUpFailed(String message, int errorCode) {
        new StringBuffer().append(
                "=> OviController.signUpFailed - error code: ").append(errorCode).toString();
        Log.trace();
        // This flag makes onDismissed clear the captcha answer and, when no captcha is held,
        // request a new one.
        appState.setSignupServiceError(true);
        switch (errorCode) {
            case 66:
            case 77:
            case 106:
                currentState.setSelectedIndex(2);
                break;
            case 150:
                currentState.setSelectedIndex(1);
                break;
            case 152:
                currentState.setSelectedIndex(3);
                break;
            default:
                currentState.setSelectedIndex(0);
                break;
        }
        navigateReplace(currentState.getStateId(), currentState.getSelectedIndex(), false);
        showDisplayable(new ErrorAlert(message, this).getDisplayable());
        Log.trace();
    }

    public final void onLegalText(String text) {
        // Stores the text and then opens the awaited terms (21) or privacy (22) view.
        appState.setTerms(text);
        returnToPending();
    }

    public final void onLegalLinkMissing() {
        pendingState = null;
        showDisplayable(new ErrorAlert(81, this).getDisplayable());
    }

    public final void onLegalTextFailed() {
        onLegalLinkMissing();
    }

    /**
     * Ends a failed upload task: the connection error is reported, the spinner stopped and the
     * view rebuilt so counts are up to date.
     */
    public final void onUploadTaskEnded() {
        Log.trace();
        appState.reportConnectionError();
        if (currentView instanceof SpinnerView) {
            ((SpinnerView) currentView).hideSpinner();
        }
        refreshCurrentView();
        Log.trace();
    }

    public final void onUploadComplete(boolean succeeded) {
        new StringBuffer().append(
                "=> OviController.uploadComplete - success[").append(succeeded).append("] ").toString();
        Log.trace();
        if (currentView instanceof SpinnerView) {
            ((SpinnerView) currentView).hideSpinner();
        }
        // completeCurrentUpload(true) returns true when the finished-queue alert (158) should
        // appear. Otherwise the main menu or outbox is rebuilt so its counts drop, unless an alert
        // is showing; while the options menu is open the rebuild waits for onOptionsClosed.
        if (succeeded) {
            boolean uploadFinished = appState.completeCurrentUpload(true);
            int viewType = currentState.getStateId();
            if (!exitAfterUpload && (viewType == 0 || viewType == 11)) {
                boolean alertShown = display != null && display.getCurrent() instanceof Alert;
                if (!alertShown && !uploadFinished) {
                    if (optionsMenuOpen) {
                        refreshPending = true;
                    } else {
                        refreshPending = false;
                        returnToPending();
                    }
                }
            }
            if (uploadFinished) {
                // In exit-after-upload mode the exit waits for onReconnect rather than happening
                // here.
                if (exitAfterUpload) {
                    exitOnReconnect = true;
                    return;
                }
                showDisplayable(new AlertBase(StringTable.get(158), this).getDisplayable());
            }
        } else if (appState.hasUploadError()) {
            appState.completeCurrentUpload(false);
            appState.setUploadError(false);
            if (exitAfterUpload) {
                exitApp();
            } else {
                showDisplayable(new AlertBase(StringTable.get(160), this).getDisplayable());
            }
        } else {
            appState.setUploadError(true);
            if (exitAfterUpload) {
                exitApp();
            } else {
                showDisplayable(new ConfirmAlert(StringTable.get(159), this).getDisplayable());
            }
        }
        Log.trace();
    }

    /**
     * Cancels every model task and, when the last upload finished in exit-after-upload mode, exits
     * once.
     */
    public final void onReconnect() {
        appState.cancelAllTasks();
        if (exitAfterUpload && exitOnReconnect) {
            exitOnReconnect = false;
            exitApp();
        }
    }

    public final void onStatsChanged() {
        appState.saveAll();
    }

    /**
     * Handles fire and other keys on list-style views. Nothing happens while the model is busy. An
     * index of -1 is accepted only in states 13, 14 and 8, and in the browser not with fire, which
     * lets cancelMenu replay a paging key.
     */
    public final void selectMenuItem(int selectedIndex, int key) {
        Log.trace();
        if (appState.isBusy()) {
            return;
        }
        int viewType = currentState.getStateId();
        new StringBuffer().append("<> OviController.selectMenuItem - view number: ").append(viewType).toString();
        Log.trace();
        if (selectedIndex == -1) {
            if (viewType != 13 && viewType != 14 && viewType != 8) {
                return;
            }
            if (viewType == 8 && BaseCanvas.isFireKey(key)) {
                return;
            }
        }
        // The selection is stored before handling, because back navigation restores it from
        // history and onTextEntered reads it to know which field was edited.
        currentState.setSelectedIndex(selectedIndex);
        if (viewType == 5) {
            if (!BaseCanvas.isFireKey(key)) {
                return;
            }
            switch (selectedIndex) {
                case 0:
                    // Entry 1 means sign-up only when the country code is known; otherwise the
                    // second entry is the info page, the same target as entry 2 of the three-entry
                    // menu.
                    navigateToState(7);
                    break;
                case 1:
                    if (mccKnown) {
                        appState.clearSignupFields();
                        navigateToState(20);
                        break;
                    }
                    navigateToState(19);
                    break;
                case 2:
                    navigateToState(19);
                    break;
                default:
                    break;
            }
        } else if (viewType == 7) {
            if (!BaseCanvas.isFireKey(key)) {
                return;
            }
            switch (selectedIndex) {
                case 0:
                {
                    // The sign-in username box allows max(32, 50) = 50 characters, while the
                    // sign-up box allows 32.
                    TextInputScreen textBox = new TextInputScreen(StringTable.get(78), appState.getUsername(), this, Math.max(32, 50));
                    showDisplayable(textBox.getDisplayable());
                    break;
                }
                case 1:
                {
                    TextInputScreen textBox = new PasswordInputScreen(StringTable.get(76), appState.getPassword(), this, 18);
                    showDisplayable(textBox.getDisplayable());
                    break;
                }
                case 2:
                    // The sign-in button acts only when both username and password are present.
                    if (appState.hasCredentials()) {
                        appState.login();
                    }
                    break;
                default:
                    break;
            }
        } else if (viewType == 6) {
            if (!BaseCanvas.isFireKey(key)) {
                return;
            }
            switch (selectedIndex) {
                case 0:
                {
                    TextInputScreen textBox = new TextInputScreen(StringTable.get(78), appState.getUsername(), this, 32);
                    showDisplayable(textBox.getDisplayable());
                    break;
                }
                case 1:
                {
                    TextInputScreen textBox = new PasswordInputScreen(StringTable.get(76), appState.getPassword(), this, 18);
                    showDisplayable(textBox.getDisplayable());
                    break;
                }
                case 2:
                {
                    // Each text screen reports back through onTextEntered, which uses the stored
                    // row to know which field to update.
                    TextInputScreen textBox = new ContactInputScreen(StringTable.get(74), appState.getSignupContact(), StringTable.get(84), this, 50);
                    showDisplayable(textBox.getDisplayable());
                    break;
                }
                case 3:
                {
                    TextInputScreen textBox = new CaptchaInputScreen(StringTable.get(77), appState.getSignupCaptcha(), appState.getCaptchaImage(), this);
                    showDisplayable(textBox.getDisplayable());
                    break;
                }
                case 4:
                    if (appState.isSignupComplete()) {
                        viewReady = false;
                        appState.signUp();
                    }
                    break;
                default:
                    break;
            }
        } else if (viewType == 20) {
            if (!BaseCanvas.isFireKey(key)) {
                return;
            }
            switch (selectedIndex) {
                case 0:
                    // The pending state is set before the request so onLegalText knows which text
                    // view to open.
                    pendingState = new ViewState(21);
                    Log.trace();
                    appState.requestTerms();
                    break;
                case 1:
                    pendingState = new ViewState(22);
                    appState.requestPrivacyPolicy();
                    break;
                case 2:
                {
                    // The toggles redraw the row images in place instead of rebuilding the form,
                    // and agreeing shows the button line.
                    boolean accepted = appState.toggleUserAgree();
                    ((SelectionMenu) currentView).setLeftImages(new Image[]{null, null,
                                accepted ? appState.crossImage : appState.circleImage,
                                appState.isPromotionalAccepted() ? appState.crossImage : appState.circleImage,
                                null});
                    ((SelectionMenu) currentView).setSkipButtonLine(!accepted);
                    break;
                }
                case 3:
                {
                    boolean promo = appState.togglePromotional();
                    ((SelectionMenu) currentView).setLeftImages(new Image[]{
                                null, null,
                                appState.isUserAgreed() ? appState.crossImage : appState.circleImage,
                                promo ? appState.crossImage : appState.circleImage,
                                null
                            });
                    break;
                }
                case 4:
                    // A captcha is requested only after the user agreed; showCaptcha then opens
                    // the sign-up form.
                    if (appState.isUserAgreed()) {
                        appState.requestCaptcha();
                    }
                    break;
                default:
                    break;
            }
        } else if (viewType == 19 && BaseCanvas.isFireKey(key)) {
            navigateToState(27);
        } else if (viewType == 27 && BaseCanvas.isFireKey(key)) {
            navigateToState(28, selectedIndex);
        } else if (viewType == 0 && BaseCanvas.isFireKey(key)) {
            if (!BaseCanvas.isFireKey(key)) {
                return;
            }
            switch (selectedIndex) {
                case 0:
                    uploadFromMainMenu = true;
                    navigateToState(18);
                    break;
                case 1:
                    // Media, feed and contact views are blocked while an upload runs, each with
                    // alert 167. Each sets its pending view before starting the fetch that will
                    // open it.
                    if (appState.isUploading()) {
                        showDisplayable(new AlertBase(167, this).getDisplayable());
                        return;
                    }
                    pendingState = new ViewState(3);
                    appState.resetFeedPage();
                    appState.fetchMedia();
                    break;
                case 2:
                    if (appState.isUploading()) {
                        showDisplayable(new AlertBase(167, this).getDisplayable());
                        return;
                    }
                    pendingState = new ViewState(2);
                    appState.fetchCommentFeed();
                    break;
                case 3:
                    if (appState.isUploading()) {
                        showDisplayable(new AlertBase(167, this).getDisplayable());
                        return;
                    }
                    pendingState = new ViewState(4);
                    appState.resetFeedPage();
                    appState.fetchContacts();
                    break;
                case 4:
                    navigateToState(11);
                    break;
                case 5:
                    navigateToState(10);
                    break;
                case 6:
                    navigateToState(27);
                    break;
                default:
                    break;
            }
        } else if (viewType == 8) {
            // Fire checks the size first, shows a spinner only for folders (which load
            // asynchronously), and for a file toggles selection and updates labels and icons in
            // place. A false toggle means the file count limit was reached.
            if (BaseCanvas.isFireKey(key)) {
                if (!appState.isBrowserFileSizeOk(selectedIndex)) {
                    showFileTooBigError();
                    return;
                }
                Log.trace();
                boolean isFolder = appState.isBrowserFolder(selectedIndex);
                if (isFolder) {
                    ((SpinnerView) currentView).showSpinner();
                }
                boolean toggled = appState.selectBrowserItem(selectedIndex);
                if (!isFolder) {
                    ((SelectionMenu) currentView).setFooterTexts(appState.getBrowserKeyLabels());
                    ((SelectionMenu) currentView).setLeftImages(appState.getBrowserIcons());
                    if (!toggled) {
                        showFileLimitError();
                        return;
                    }
                }
            } else if (appState.hasSelectedFiles()) {
                if (uploadFromMainMenu) {
                    navigateToState(12, 10002);
                    uploadFromMainMenu = false;
                } else {
                    navigateToState(12, 0);
                }
            }
        } else if (viewType == 24 || viewType == 25 || viewType == 26) {
            if (BaseCanvas.isFireKey(key)) {
                // The entry one past the last file opens the full file browser filtered to this
                // gallery's file type.
                if (selectedIndex == appState.getBrowserFileCount()) {
                    appState.openBrowser(fileTypeForState(viewType), true);
                    navigateToState(8);
                    return;
                }
                if (!appState.isFileSizeOk(selectedIndex)) {
                    showFileTooBigError();
                    return;
                }
                boolean added = appState.toggleFile(selectedIndex);
                ((BrowseView) currentView).setSoftKeyLabels(appState.getGalleryKeyLabels());
                ((BrowseView) currentView).setMarkers(appState.getGalleryMarkers());
                if (!added) {
                    showFileLimitError();
                    return;
                }
            } else if (appState.hasSelectedFiles()) {
                if (uploadFromMainMenu) {
                    navigateToState(12, 10002);
                    uploadFromMainMenu = false;
                } else {
                    navigateToState(12, 0);
                }
            }
        } else if (viewType == 10 && BaseCanvas.isFireKey(key)) {
            // The draft is loaded into the upload fields and the form opens at its first row.
            appState.loadDraft(selectedIndex);
            appState.openBrowser(FileBrowser.FILETYPE_IMAGE, false);
            navigateToState(12, 0);
        } else if (viewType == 11 && BaseCanvas.isFireKey(key)) {
            // Requeues the outbox item and rebuilds the list to show its new status.
            appState.retryOutboxItem(selectedIndex);
            refreshCurrentView();
        } else if (viewType == 18) {
            Log.trace();
            if (BaseCanvas.isFireKey(key)) {
                Log.trace();
                ((SpinnerView) currentView).showSpinner();
                switch (selectedIndex) {
                    case 0:
                        appState.openBrowser(FileBrowser.FILETYPE_IMAGE, false);
                        break;
                    case 1:
                        appState.openBrowser(FileBrowser.FILETYPE_VIDEO, false);
                        break;
                    case 2:
                        appState.openBrowser(FileBrowser.FILETYPE_AUDIO, false);
                        break;
                    default:
                        ((SpinnerView) currentView).hideSpinner();
                        break;
                }
            } else if (appState.hasSelectedFiles()) {
                if (uploadFromMainMenu) {
                    navigateToState(12, 10002);
                    uploadFromMainMenu = false;
                } else {
                    navigateToState(12, 0);
                }
            }
        } else if (viewType == 12 && BaseCanvas.isFireKey(key)) {
            Log.trace();
            switch (selectedIndex) {
                // Form rows arrive as 10000 + row: 10000 opens the channel list at the current
                // channel, 10001 the title box (512 characters), 10002 uploads.
                case 10000:
                    navigateToState(1, appState.getSelectedChannelIndex());
                    break;
                case 10001:
                    openTextBox = new LongTextInputScreen(StringTable.get(75), appState.getUploadTitle(), this, 512);
                    showDisplayable(openTextBox.getDisplayable());
                    break;
                case 10002:
                {
                    appState.removeUnreadableFiles();
                    // The whole upload is capped; string 102 is filled with 50.
                    if (!appState.isUploadWithinLimit()) {
                        showDisplayable(new ErrorAlert(StringTable.get(102,
                                new String[]{new StringBuffer().append(blank).append(50).toString()}), this).getDisplayable());
                        return;
                    }
                    if (appState.hasSelectedFiles()) {
                        // After queueing, history is cleared and the main menu becomes the root so
                        // back cannot return to the sent form.
                        appState.queueUpload();
                        viewHistory.clear();
                        showState(new ViewState(0), false);
                        String notice = null;
                        long uploadSize;
                        if ((uploadSize = appState.getPendingUploadSize()) != 0L) {
                            // The notice uses whole megabytes above 1048576 bytes and whole
                            // kilobytes otherwise. For example 3,500,000 bytes shows "3", 524,288
                            // bytes shows "512", and exactly 1048576 bytes shows "1024" because
                            // the test is strictly greater.
                            if (uploadSize > 1048576L) {
                                notice = StringTable.get(172,
                                        new String[]{new StringBuffer().append("")
                                        .append(String.valueOf(uploadSize / 1048576L)).toString()});
                            } else {
                                notice = StringTable.get(171,
                                        new String[]{new StringBuffer().append("")
                                        .append(String.valueOf(uploadSize / 1024L)).toString()});
                            }
                        }
                        if (notice != null) {
                            showDisplayable(new AlertBase(notice, launchedWithFiles ? returnToMainListener : this).getDisplayable());
                        }
                        launchedWithFiles = false;
                        break;
                    }
                    // With no files left after the readability check, the form is rebuilt in place
                    // with the title row (10001) selected.
                    navigateReplace(currentState.getStateId(), 10001, false);
                    break;
                }
                default:
                    // Any other index is a preview in the grid, which returns to the type menu
                    // unless the app was launched with files.
                    if (launchedWithFiles) {
                        return;
                    }
                    navigateToState(18);
                    break;
            }
        } else if (viewType == 1 && BaseCanvas.isFireKey(key)) {
            // Picking a channel returns straight to the upload form that opened the list.
            appState.selectChannel(selectedIndex);
            popHistory();
        } else if ((viewType == 3 || viewType == 4) && BaseCanvas.isFireKey(key)) {
            // The full-size view is pending; openFullSize returns true when the image can be shown
            // at once.
            pendingState = new ViewState(13);
            if (selectedIndex != -1 && appState.openFullSize(selectedIndex)) {
                returnToPending();
            }
        } else if (viewType == 13) {
            lastNavigationKey = key;
            // Fire opens the comments only when the image came from the contacts' media (state 4).
            if (BaseCanvas.isFireKey(key) && viewHistory.peek().getStateId() == 4) {
                pendingState = new ViewState(15);
                appState.fetchActiveMediaComments();
            } else if (BaseCanvas.isRightKey(key)) {
                // Paging moves the selection of the thumbnail list on top of history. The old
                // index is saved first so onCommand can restore it if the load is cancelled.
                ViewState state = viewHistory.peek();
                int index = appState.nextIndex(state.getSelectedIndex());
                state.saveSelectedIndex();
                state.setSelectedIndex(index);
                if (appState.openFullSize(index)) {
                    returnToPending();
                }
            } else if (BaseCanvas.isLeftKey(key)) {
                ViewState state = viewHistory.peek();
                state.saveSelectedIndex();
                int index = appState.previousIndex(state.getSelectedIndex());
                state.setSelectedIndex(index);
                if (appState.openFullSize(index)) {
                    returnToPending();
                }
            }
        } else if (viewType == 2 && BaseCanvas.isFireKey(key)) {
            // The feed item opens its comment list (16) once the model has loaded it.
            pendingState = new ViewState(16);
            appState.openFeedItem(selectedIndex);
        } else if (viewType == 16 && BaseCanvas.isFireKey(key)) {
            // The full-size image (14) opens at once when ensureFullSizeImage reports it already
            // available.
            pendingState = new ViewState(14);
            if (appState.ensureFullSizeImage()) {
                returnToPending();
            }
        }
        Log.trace();
    }

    private void showFileLimitError() {
        // Per-selection file limit; string 102 is filled with 20, while the upload check uses 50.
        showDisplayable(new ErrorAlert(StringTable.get(102,
                new String[]{new StringBuffer().append(blank).append(20).toString()}), this).getDisplayable());
    }

    private void showFileTooBigError() {
        showDisplayable(new ErrorAlert(StringTable.get(80), this).getDisplayable());
    }

    private void quit() {
        Log.trace();
        exitApp();
        Log.trace();
    }

    /**
     * Model data is saved and closed before the MIDlet exits.
     */
    public final void exitApp() {
        appState.saveAndClose();
        midlet.exit();
    }

    /**
     * Handles back. While the model is busy it cancels the running work and restores a usable
     * screen instead of navigating.
     */
    public final void cancelMenu() {
        Log.trace();
        if (appState.isBusy()) {
            appState.cancelRunningTasks();
            pendingState = null;
            // A null state here means the comment list was left to reload the feed (see the state
            // 16 case below), so that list is rebuilt over a feed entry in history.
            if (currentState == null) {
                viewHistory.push(new ViewState(2));
                showState(new ViewState(16), false);
                return;
            }
            // In the image view a replayed paging key moves on to the next image; without one the
            // old image stays and the spinner stops.
            if (currentState.getStateId() == 13) {
                if (BaseCanvas.isRightKey(lastNavigationKey)) {
                    selectMenuItem(-1, -3);
                    return;
                }
                if (BaseCanvas.isLeftKey(lastNavigationKey)) {
                    selectMenuItem(-1, -4);
                    return;
                }
                if (currentView instanceof SpinnerView) {
                    ((SpinnerView) currentView).hideSpinner();
                }
                return;
            }
            if (currentState.getStateId() != 3 && currentState.getStateId() != 4) {
                refreshCurrentView();
                return;
            }
            // Thumbnail views keep their data and apply the pending page rather than rebuilding.
            if (currentView instanceof SpinnerView) {
                appState.applyPendingPage();
                ((SpinnerView) currentView).hideSpinner();
            }
            return;
        }
        ViewState previous = viewHistory.peek();
        // At the root, back asks before exiting, or quits at once when launched with files.
        if (previous == null && !launchedWithFiles) {
            ConfirmAlert exit = new ConfirmAlert(StringTable.get(79), this);
            showDisplayable(exit.getDisplayable());
            return;
        }
        if (previous == null && launchedWithFiles) {
            quit();
            return;
        }
        int currentType = currentState.getStateId();
        if (currentType == 12) {
            if (launchedWithFiles) {
                quit();
                return;
            }
            // Leaving the upload form with files asks first (string 136); onCommand then saves a
            // draft on command 1 or discards. Without files it clears the fields and returns to a
            // fresh main menu.
            if (appState.hasSelectedFiles()) {
                ConfirmAlert confirm = new ConfirmAlert(StringTable.get(136), this, true);
                showDisplayable(confirm.getDisplayable());
                return;
            }
            appState.clearUploadFields();
            viewHistory.clear();
            showState(new ViewState(0), false);
            return;
        }
        // The comment list is not restored from history. The feed entry is dropped and the feed
        // fetched again with the feed view pending; the null currentState marks this for
        // cancelMenu, onDismissed and onCommand.
        if (currentType == 16) {
            viewHistory.pop();
            currentState = null;
            pendingState = new ViewState(2);
            appState.fetchCommentFeed();
            return;
        }
        if (currentType == 20) {
            appState.clearSignupFields();
        } else if (currentType == 8) {
            // Leaving a browser opened from a gallery reloads that gallery; onDefaultFolderRead
            // then pops back to it.
            int previousType = previous.getStateId();
            new StringBuffer().append(
                    "<> OviController.cancelMenu - VIEW_UPLOAD_MENU, previous view number = ").append(
                    previous.getStateId()).toString();
            Log.trace();
            if (previousType == 24 || previousType == 25 || previousType == 26) {
                Log.trace();
                ((SpinnerView) currentView).showSpinner();
                appState.openBrowser(fileTypeForState(previousType), false);
                return;
            }
            Log.trace();
            // Inside a subfolder the model goes up one level and the view changes on its callback,
            // so history is not popped here.
            if (appState.browseUp()) {
                Log.trace();
                return;
            }
        } else if (currentState.getStateId() == 3 || currentState.getStateId() == 4) {
            appState.applyPendingPage();
        }
        popHistory();
        Log.trace();
    }

    public final boolean isBusy() {
        return appState.isBusy();
    }

    /**
     * Handles the options menu. The menu is closed and the selection stored before acting on the
     * chosen option.
     */
    public final void onOptionSelected(int option, int selectedIndex) {
        optionsMenuOpen = false;
        currentState.setSelectedIndex(selectedIndex);
        int viewType = currentState.getStateId();
        if (viewType == 0) {
            switch (option) {
                case 0:
                    navigateToState(9);
                    return;
                case 1:
                    // The website flag is read by onCommand when the confirmation is answered.
                    appState.setWebsiteExit(true);
                    showDisplayable(new ConfirmAlert(StringTable.get(83), this).getDisplayable());
                    return;
                case 2:
                    showState(new ViewState(23), true);
                    return;
                case 3:
                    if (appState.isUploading()) {
                        showDisplayable(new AlertBase(167, this).getDisplayable());
                        return;
                    }
                    // Logging out is blocked during uploads. Otherwise history is cleared and the
                    // start menu becomes the root.
                    appState.clearSignupFields();
                    appState.logout();
                    viewHistory.clear();
                    showState(new ViewState(5), false);
                    break;
                default:
                    break;
            }
            return;
        }
        if (viewType == 9) {
            // Any option resets the counters and rebuilds the screen.
            appState.resetDataCounter();
            returnToPending();
            return;
        }
        if (viewType == 10) {
            appState.removeDraft(selectedIndex);
            // The selection is clamped to the new last draft: with 3 drafts, deleting index 2
            // leaves 2 and reselects min(1, 2) = 1.
            navigateReplace(10, Math.min(appState.getDraftCount() - 1, selectedIndex), false);
            return;
        }
        if (viewType == 12) {
            switch (option) {
                case 0:
                    if (!appState.canAddMoreFiles()) {
                        showFileLimitError();
                        return;
                    }
                    // When launched with files and at the root, more files come from the gallery
                    // that matches the first file's kind: image goes to 26, audio to 24 and video
                    // to 25.
                    if (viewHistory.peek() == null && launchedWithFiles) {
                        int filterType = FileBrowser.getFileKind(appState.selectedFiles.firstElement().toString());
                        appState.openBrowser(filterType, false);
                        switch (filterType) {
                            case FileBrowser.FILETYPE_IMAGE:
                                navigateToState(26);
                                return;
                            case FileBrowser.FILETYPE_AUDIO:
                                navigateToState(24);
                                return;
                            case FileBrowser.FILETYPE_VIDEO:
                                navigateToState(25);
                                return;
                            default:
                                break;
                        }
                    }
                    navigateToState(18);
                    return;
                case 1:
                    // The option index given is the grid position of the file to remove.
                    appState.removeUploadFile(selectedIndex);
                    returnToPending();
                    break;
                default:
                    break;
            }
            return;
        }
        if (viewType == 1) {
            if (appState.isUploading()) {
                showDisplayable(new AlertBase(167, this).getDisplayable());
                return;
            }
            // Refreshing channels is blocked while an upload runs; onChannelsReceived then resets
            // the list selection.
            appState.fetchChannels();
            return;
        }
        if (viewType == 4) {
            // Paging options come first and push the item options down. With more pages and past
            // page one: 0 fetches, 1 goes back, 2 opens the item, 3 comments. With only more
            // pages: 0, then 1 and 2. Only past page one: 0 goes back, then 1 and 2. With neither:
            // 0 opens, 1 comments.
            int offset = 0;
            if (appState.hasMorePages()) {
                if (option == 0) {
                    currentState.setSelectedIndex(0);
                    appState.fetchContacts();
                    return;
                }
                if (appState.isPastFirstPage()) {
                    if (option == 1) {
                        currentState.setSelectedIndex(0);
                        appState.fetchContactsPage(true);
                        return;
                    }
                    offset = 2;
                } else {
                    offset = 1;
                }
            } else if (appState.isPastFirstPage()) {
                if (option == 0) {
                    currentState.setSelectedIndex(0);
                    appState.fetchContactsPage(true);
                    return;
                }
                offset = 1;
            }
            if (option != offset + 0) {
                if (option == offset + 1) {
                    openTextBox = new LongTextInputScreen(StringTable.get(73), blank, this, 512);
                    showDisplayable(openTextBox.getDisplayable());
                }
                return;
            }
            pendingState = new ViewState(15);
            appState.openMediaItem(selectedIndex);
            return;
        }
        if (viewType == 3) {
            // With more pages, option 1 goes back a page when past page one and any other option
            // fetches; without more pages every option calls fetchMediaPage(true).
            if (appState.hasMorePages()) {
                if (appState.isPastFirstPage() && option == 1) {
                    appState.fetchMediaPage(true);
                    return;
                }
                appState.fetchMedia();
                return;
            }
            appState.fetchMediaPage(true);
            return;
        }
        if (viewType == 11) {
            Log.trace();
            // Removing an item that is being sent leaves the refresh to the upload callbacks, with
            // a spinner meanwhile; otherwise the list is rebuilt at once.
            boolean pending = appState.isOutboxItemSending(selectedIndex);
            if (pending) {
                Log.trace();
                ((SpinnerView) currentView).showSpinner();
            }
            appState.removeOutboxItem(selectedIndex);
            if (!pending) {
                refreshCurrentView();
            }
            return;
        }
        if (viewType == 13 || viewType == 14) {
            openTextBox = new LongTextInputScreen(StringTable.get(73), blank, this, 512);
            showDisplayable(openTextBox.getDisplayable());
            return;
        }
        if (viewType == 15 || viewType == 16) {
            boolean hasItems = appState.getFeedItemCount() > 0;
            switch (option) {
                case 0:
                    openTextBox = new LongTextInputScreen(StringTable.get(73), blank, this, 512);
                    showDisplayable(openTextBox.getDisplayable());
                    return;
                case 1:
                    // Delete asks for confirmation (string 59) only for an owned comment;
                    // onCommand deletes on command 1. Otherwise the option just reloads the
                    // comments.
                    if (hasItems && appState.isFeedItemOwned(currentState.getSelectedIndex())) {
                        showDisplayable(new ConfirmAlert(StringTable.get(59), this).getDisplayable());
                        return;
                    }
                    appState.fetchActiveMediaComments();
                    return;
                case 2:
                    appState.fetchActiveMediaComments();
                    break;
                default:
                    break;
            }
        }
    }

    public final void onOptionsOpened() {
        optionsMenuOpen = true;
    }

    /**
     * Performs a rebuild that onUploadComplete deferred while the menu was open.
     */
    public final void onOptionsClosed() {
        optionsMenuOpen = false;
        if (refreshPending) {
            refreshPending = false;
            returnToPending();
        }
    }

    /**
     * Routes typed text to the field or action chosen by the stored selection of the current
     * state, then restores the screen.
     */
    public final void onTextEntered(String value) {
        Log.trace();
        openTextBox = null;
        int viewType = currentState.getStateId();
        int index = currentState.getSelectedIndex();
        if (viewType == 6) {
            switch (index) {
                case 0:
                    // Sign-up validation passes true and shows a 300 message alert on failure;
                    // sign-in validation below passes false and shows no alert.
                    if (!appState.validateUsername(value, true)) {
                        MessageAlert dialog = new MessageAlert(StringTable.get(175), this, 300, display);
                        dialog.show();
                    }
                    break;
                case 1:
                    if (!appState.validatePassword(value, true)) {
                        MessageAlert dialog = new MessageAlert(StringTable.get(124), this, 300, display);
                        dialog.show();
                    }
                    break;
                case 2:
                {
                    String contactError = appState.validateContact(value);
                    if (contactError != null) {
                        MessageAlert dialog = new MessageAlert(contactError, this, 300, display);
                        dialog.show();
                    }
                    break;
                }
                case 3:
                    appState.setSignupCaptcha(value);
                    break;
                default:
                    break;
            }
            // Pending is normally null here, so this rebuilds the form showing the new value.
            returnToPending();
        } else if (viewType == 7) {
            switch (index) {
                case 0:
                    appState.validateUsername(value, false);
                    break;
                case 1:
                    appState.validatePassword(value, false);
                    break;
                default:
                    break;
            }
            returnToPending();
        } else if (viewType == 12) {
            switch (index) {
                case 10001:
                    appState.setUploadTitle(value);
                    break;
                default:
                    break;
            }
            returnToPending();
        } else if (viewType == 4) {
            // The view is rebuilt before viewReady is cleared, because showState sets it back to
            // true; the order gives the comment request a spinner without Cancel.
            if (value.length() > 0) {
                returnToPending();
                viewReady = false;
                appState.postThumbnailComment(currentState.getSelectedIndex(), value);
            } else {
                returnToPending();
            }
        } else if (viewType == 13) {
            if (value.length() > 0) {
                returnToPending();
                viewReady = false;
                appState.postComment(value, false);
            } else {
                returnToPending();
            }
        } else if (viewType == 14) {
            if (value.length() > 0) {
                returnToPending();
                viewReady = false;
                appState.postComment(value, false);
            } else {
                returnToPending();
            }
        } else if (viewType == 15) {
            if (value.length() > 0) {
                // The list reopens at the top after a comment is sent. Empty text leaves the
                // screen unchanged.
                currentState.setSelectedIndex(0);
                returnToPending();
                viewReady = false;
                appState.postComment(value, false);
            }
        } else if (viewType == 16) {
            if (value.length() > 0) {
                currentState.setSelectedIndex(0);
                returnToPending();
                viewReady = false;
                appState.postComment(value, false);
            }
        } else if (viewType == 3) {
            if (value.length() > 0) {
                returnToPending();
                viewReady = false;
                appState.postThumbnailComment(currentState.getSelectedIndex(), value);
            } else {
                returnToPending();
            }
        }
        System.gc();
        Log.trace();
    }

    /**
     * Drops the text screen and rebuilds the view underneath.
     */
    public final void onTextCancelled() {
        openTextBox = null;
        returnToPending();
        System.gc();
    }

    /**
     * Handles an alert closed without a command. A network error is consumed first, and only the
     * update-prompt state restarts.
     */
    public final void onDismissed() {
        if (appState.hasNetworkError()) {
            appState.setNetworkError(false);
            if (currentState.getStateId() == -1) {
                restartView();
            }
            return;
        }
        // Without a current state: empty history leads to the start menu; otherwise the comment
        // list is rebuilt over a feed entry.
        if (currentState == null) {
            if (viewHistory.isEmpty()) {
                navigateToState(5);
                return;
            }
            viewHistory.push(new ViewState(2));
            showState(new ViewState(16), false);
            return;
        }
        if (currentState.getStateId() == 6) {
            // After a sign-up service error the captcha answer is cleared and a new captcha
            // requested when none is held.
            if (appState.hasSignupServiceError()) {
                appState.setSignupServiceError(false);
                appState.setSignupCaptcha(blank);
                if (!appState.hasCaptcha()) {
                    appState.requestCaptcha();
                }
                refreshCurrentView();
                return;
            }
            // After a successful sign-up the start menu becomes the root and the sign-in form,
            // prefilled by onSignedUp, signs in at once without a cancellable spinner.
            if (appState.isSignupSuccess()) {
                Log.trace();
                appState.setSignupSuccess(false);
                viewHistory.clear();
                viewHistory.push(new ViewState(5));
                showState(new ViewState(7), false);
                viewReady = false;
                appState.login();
                return;
            }
        } else if (currentState.getStateId() != 15 && currentState.getStateId() != 16) {
            if (currentState.getStateId() == 13) {
                popHistory();
                return;
            }
        } else {
            // Comment lists reload their comments after any alert.
            appState.fetchActiveMediaComments();
        }
        // An interrupted text entry is reopened; otherwise the view is rebuilt.
        if (openTextBox != null) {
            showDisplayable(openTextBox.getDisplayable());
            return;
        }
        refreshCurrentView();
    }

    /**
     * Handles alert commands; from the checks below, command 1 confirms and command 2 declines.
     * Network errors come first: confirm exits, while a missing configuration is retried after 10
     * s on a logo without reloading resources.
     */
    public final void onCommand(int command) {
        if (appState.hasNetworkError()) {
            appState.setNetworkError(false);
            if (command == 1) {
                exitApp();
                return;
            }
            if (!configLoaded) {
                setCurrentView(createLogoView(false));
                ((SpinnerView) currentView).showSpinner();
                scheduleConfigCheck(10000L);
                return;
            }
            if (currentState != null && currentState.getStateId() == -1) {
                restartView();
                return;
            }
        }
        // No current state and no channels means login never completed, so it restarts.
        if (currentState == null && !appState.hasChannels()) {
            viewReady = false;
            restartView();
            return;
        }
        if (currentState == null) {
            showState(new ViewState(0), false);
            refreshCurrentView();
            return;
        }
        // Answers the retry question from upload failures: confirm retries, anything else drops
        // the upload.
        if (appState.hasUploadError()) {
            if (command == 1) {
                appState.retryCurrentUpload();
            } else {
                appState.completeCurrentUpload(false);
            }
            appState.setUploadError(false);
            refreshCurrentView();
            return;
        }
        // On the update prompt, declining exits when the update is forced and otherwise continues
        // to login; accepting opens the update link and exits even if it cannot be opened.
        if (currentState.getStateId() == -1) {
            if (updateForced) {
                if (command == 2) {
                    midlet.exit();
                    return;
                }
            } else if (command == 2) {
                restartView();
                return;
            }
            try {
                midlet.platformRequest(updateUrl);
            } catch (ConnectionNotFoundException e) {}
            midlet.exit();
            return;
        }
        // Confirming the delete question removes the feed item; the code below still runs.
        if ((currentState.getStateId() == 15 || currentState.getStateId() == 16) && command == 1) {
            viewReady = false;
            appState.deleteFeedItem(currentState.getSelectedIndex());
        }
        if (currentState.getStateId() == 0 && appState.isWebsiteExit()) {
            // The app quits only if the site opens; if not, the flag is cleared and handling
            // continues.
            if (command == 1) {
                try {
                    midlet.platformRequest("http://share.example/mobile/");
                    quit();
                    return;
                } catch (ConnectionNotFoundException e) {}
            }
            appState.setWebsiteExit(false);
        }
        // Confirm on the main or start menu is the exit question from cancelMenu and quits; every
        // other case is handled inside.
        if (currentState.getStateId() != 0 && currentState.getStateId() != 5 || command != 1) {
            if (currentState.getStateId() == 12) {
                // The discard question: confirm saves a draft with a 500 notice, otherwise the
                // fields are cleared, and either way the main menu becomes the root.
                if (!launchedWithFiles) {
                    if (command == 1) {
                        appState.saveDraftFromUpload();
                        NoticeAlert notice = new NoticeAlert(StringTable.get(173), this, 500, display);
                        notice.show();
                    } else {
                        appState.clearUploadFields();
                    }
                    viewHistory.clear();
                    showState(new ViewState(0), false);
                    return;
                }
                if (command == 1) {
                    quit();
                    return;
                }
            }
            if (currentState.getStateId() != 14 && currentState.getStateId() != 16 && currentState.getStateId() != 15) {
                // The image view is shown again without rebuilding, and the thumbnail index saved
                // during paging is restored so the list points at the image on screen.
                if (currentState.getStateId() == 13 && currentView != null) {
                    display.setCurrent(currentView);
                    if (currentView instanceof ImageCanvas) {
                        ((ImageCanvas) currentView).resetView();
                        ViewState previous = viewHistory.peek();
                        if (previous != null) {
                            previous.restoreSelectedIndex();
                        }
                    }
                    currentView.repaint();
                    return;
                }
                if (openTextBox != null) {
                    showDisplayable(openTextBox.getDisplayable());
                    return;
                }
                new StringBuffer().append("setcurrentview: ").append(currentState.getStateId()).toString();
                Log.trace();
                refreshCurrentView();
                return;
            }
            // Comment views are re-shown as they are, keeping their loaded content.
            display.setCurrent(currentView);
            currentView.repaint();
            return;
        }
        quit();
    }

    /**
     * Row images are supplied only to the file browser view.
     */
    public final Image getImage(int index) {
        if (currentState.getStateId() != 8) {
            return null;
        }
        return appState.getBrowserItemImage(index);
    }

    public final void onDefaultFolderRead() {
        Log.trace();
        // A browser reopened from a gallery (see cancelMenu) pops back to that gallery and
        // rebuilds it with fresh markers. From the type menu the gallery opens by chosen entry: 0
        // goes to 26, 1 to 25 and 2 to 24.
        switch (currentState.getStateId()) {
            case 8:
            {
                Log.trace();
                ViewState entry = viewHistory.peek();
                int stateId = entry.getStateId();
                viewHistory.pop();
                showState(new ViewState(stateId), false);
                break;
            }
            case 18:
                Log.trace();
                switch (currentState.getSelectedIndex()) {
                    case 0:
                        navigateToState(26);
                        Log.trace();
                        return;
                    case 1:
                        navigateToState(25);
                        Log.trace();
                        return;
                    case 2:
                        navigateToState(24);
                        Log.trace();
                        return;
                    default:
                        Log.trace();
                        return;
                }
            default:
                break;
        }
        Log.trace();
    }

    /**
     * Each folder level is its own history entry starting at the first row; onFolderLeft pops one
     * level.
     */
    public final void onFolderEntered() {
        Log.trace();
        switch (currentState.getStateId()) {
            case 8:
                Log.trace();
                navigateToState(8, 0);
                break;
            default:
                Log.trace();
                break;
        }
        Log.trace();
    }

    public final void onFolderLeft() {
        Log.trace();
        popHistory();
        Log.trace();
    }

    public final void onFolderReadFailed() {
        Log.trace();
        returnToPending();
        Log.trace();
    }

    /**
     * The count limit is checked first. Then a single oversized file rejects the whole set.
     * Accepted files switch the app into launched-with-files mode; the flags are shown later.
     */
    final void onFilesHandedOver(String[] files) {
        Log.trace();
        fileSizeErrorPending = false;
        if (OviModel.canAddFile(files.length)) {
            for (int index = 0; index < files.length; index++) {
                if (!appState.isFileSmallEnough(files[index])) {
                    fileSizeErrorPending = true;
                }
            }
            if (!fileSizeErrorPending) {
                launchedWithFiles = true;
                appState.addFiles(files);
                fileLimitErrorPending = false;
            }
        } else {
            fileLimitErrorPending = true;
        }
        Log.trace();
    }

    /**
     * Reloads resources and sets the state to resume: a fresh main menu after saving and clearing
     * data, or the upload form focused on its upload button when launched with files.
     * Exit-after-upload mode ends here.
     */
    final void resetSession() {
        Log.trace();
        appState.loadResources();
        if (!launchedWithFiles) {
            Log.trace();
            currentState = null;
            viewHistory.clear();
            currentState = new ViewState(0, 0);
            appState.saveAndClear();
        } else {
            Log.trace();
            currentState = new ViewState(12, 10002);
        }
        exitAfterUpload = false;
        Log.trace();
    }

    /**
     * Inverse of the gallery ids: 24 gives audio, 25 video, 26 image, anything else unknown.
     */
    private static int fileTypeForState(int stateId) {
        int fileType = FileBrowser.FILETYPE_UNKNOWN;
        switch (stateId) {
            case 24:
                fileType = FileBrowser.FILETYPE_AUDIO;
                break;
            case 25:
                fileType = FileBrowser.FILETYPE_VIDEO;
                break;
            case 26:
                fileType = FileBrowser.FILETYPE_IMAGE;
                break;
            default:
                break;
        }
        return fileType;
    }

    public final void handleError(int kind) {
        Log.trace();
        ClearListener listener = new ClearListener(this);
        // Kind 1 frees the thumbnails and runs the collector before alert 100. Kind 0 shows alert
        // 81. Other kinds show nothing.
        if (kind == 1) {
            Log.trace();
            Log.trace();
            appState.clearThumbnails();
            System.gc();
            Log.trace();
            showDisplayable(new ErrorAlert(StringTable.get(100), listener).getDisplayable());
        } else if (kind == 0) {
            showDisplayable(new ErrorAlert(StringTable.get(81), listener).getDisplayable());
        }
        Log.trace();
    }

    public final void onError(int kind) {
        handleError(kind);
    }

    public final void reportError(int kind) {
        handleError(kind);
    }

    public final void showError(int kind) {
        handleError(kind);
    }

    /**
     * A new captcha clears the previous answer, rebuilding the form when it is up or opening it
     * from the terms screen.
     */
    public final void showCaptcha(Image captchaImage, String captchaId) {
        appState.setCaptchaImage(captchaImage);
        appState.setCaptcha(captchaId, "");
        if (currentState.getStateId() == 6) {
            refreshCurrentView();
            return;
        }
        navigateToState(6);
    }

    /**
     * A successful login waits for the channel list; onChannelsReceived then opens the main menu.
     */
    public final void onLoggedIn() {
        pendingState = new ViewState(0);
        appState.fetchChannels();
    }

    public final void onSignedUp() {
        // Credentials are read before the sign-up fields are cleared and written back afterwards,
        // so the sign-in form that onDismissed opens is prefilled.
        String userName = appState.getUsername();
        String password = appState.getPassword();
        appState.setSignupSuccess(true);
        appState.clearSignupFields();
        appState.validateUsername(userName, false);
        appState.validatePassword(password, false);
        showDisplayable(new AlertBase(StringTable.get(153), this).getDisplayable());
    }

    public final void onAutoLoginResult(boolean success) {
        // Success continues like onLoggedIn. Failure opens the start menu as the root and shows
        // any deferred file error; both cases make spinners cancellable again.
        if (success) {
            pendingState = new ViewState(0);
            appState.fetchChannels();
        } else {
            showState(new ViewState(5), false);
            if (fileLimitErrorPending) {
                showFileLimitError();
                fileLimitErrorPending = false;
            } else if (fileSizeErrorPending) {
                showFileTooBigError();
                fileSizeErrorPending = false;
            }
        }
        viewReady = true;
    }

    // Decodes a byte array obfuscated by chained subtraction and XOR with a repeating key.
    private static byte[] mixBytes(byte[] inputBytes, byte[] keyBytes)
    {
        // The output has the input's length. A non-empty input needs a non-empty key, since the
        // first key byte and index modulo key length are used.
        int srcLength = inputBytes.length;
        int mapLength = keyBytes.length;
        byte[] outputBytes = new byte[srcLength];

        if (srcLength == 0) {
            return outputBytes;
        }
        // The first byte depends only on the first key byte.
        outputBytes[0] = (byte) (inputBytes[0] ^ keyBytes[0]);
        for (int i = 1; i < srcLength; ++i) {
            // Each later byte subtracts the previous output and input bytes, then XORs with the
            // key byte at i modulo key length, so the key repeats. With key length 4, byte 5 uses
            // key byte 1.
            outputBytes[i] = (byte) ((inputBytes[i] - outputBytes[i - 1] - inputBytes[i - 1]) ^ keyBytes[i % mapLength]);
        }

        return outputBytes;
    }

    /**
     * The dialog action is ignored; the main menu is pushed over the current state.
     */
    static void navigateToMain(OviShareController controller, int dialogAction) {
        controller.navigateToState(0);
    }

    static void checkConfig(OviShareController controller) {
        Log.trace();
        // User data loads before the request; the request sizes itself from the displayable now on
        // screen, which the constructor or onCommand has just set to the logo.
        controller.appState.loadUserData(false);
        ConfigRequest request = new ConfigRequest(controller.midlet, controller.display.getCurrent().getWidth(), controller.display.getCurrent().getHeight(), controller.display.numColors());
        ConfigResult result = request.fetchConfig();
        // A configuration without share details, or with empty ones, stops the app behind a
        // command screen and skips the rest of setup.
        if ((result != null) && (!result.hasShareDetail() || result.getShareDetail().equals(""))) {
            CommandScreen dialog = new CommandScreen(StringTable.get(140), new StopListener(controller));
            controller.display.setCurrent(dialog.getDisplayable());
            return;
        }
        if (result != null) {
            if (request.getMcc() != null && !request.getMcc().trim().equals("")) {
                controller.mccKnown = true;
            }
            String language = request.getLanguage();
            // Only the language part before the first '-' is kept: "en-US" becomes "en".
            if (language.indexOf('-') != -1) {
                language = language.substring(0, language.indexOf('-'));
            }
            controller.configLoaded = true;
            String serviceHost = result.getAccountHost();
            // The account session uses the configured host with the https scheme and a trailing
            // slash, plus the country code and language.
            controller.appState.createAuthSession(
                    new StringBuffer().append("https://").append(serviceHost).append("/").toString(),
                    new String(mixBytes(new byte[]{}, new byte[]{})),
                    new String(mixBytes(new byte[]{}, new byte[]{})),
                    "CLIENT_ID", "https://account.example", controller, request.getMcc(), language);
            baseUrl = new StringBuffer().append(result.getApiUrl()).append("/").toString();
            // Update prompts use the pseudo-state -1, which onCommand and onDismissed recognize. A
            // forced update always prompts; an optional update is skipped when launched with
            // files.
            if (result.isUpdateRequested()) {
                controller.currentState = new ViewState(-1);
                controller.updateUrl = result.getUpdateUri();
                ConfirmAlert dialog;
                if (result.isForced()) {
                    controller.updateForced = true;
                    dialog = new ConfirmAlert(StringTable.get(157), controller);
                } else {
                    if (controller.launchedWithFiles) {
                        controller.restartView();
                        return;
                    }
                    dialog = new ConfirmAlert(StringTable.get(156), controller);
                }
                controller.display.setCurrent(dialog.getDisplayable());
                return;
            }
            controller.restartView();
        } else {
            // A failed fetch leaves configLoaded false, so confirming the network alert in
            // onCommand schedules another check.
            controller.appState.setNetworkError(true);
            ConfirmAlert dialog = new ConfirmAlert(StringTable.get(111), controller);
            controller.display.setCurrent(dialog.getDisplayable());
        }
        Log.trace();
    }

    static ViewState getCurrentState(OviShareController controller) {
        return controller.currentState;
    }

    static ViewStack getViewHistory(OviShareController controller) {
        return controller.viewHistory;
    }

    /**
     * Clears the controller's state; the argument is ignored and null is returned.
     */
    static ViewState clearCurrentState(OviShareController controller, ViewState state) {
        controller.currentState = null;
        return null;
    }

    static ViewState setPendingState(OviShareController controller, ViewState state) {
        return controller.pendingState = state;
    }

    static OviModel getAppState(OviShareController controller) {
        return controller.appState;
    }

    /**
     * When leaving for the own media thumbnails, those are refetched from the first page before
     * the pop; otherwise it behaves like closing an alert.
     */
    static void onBackFromView(OviShareController controller) {
        if (!controller.viewHistory.isEmpty() && controller.viewHistory.peek().getStateId() == 3) {
            controller.appState.resetFeedPage();
            controller.appState.fetchMedia();
            controller.popHistory();
            return;
        }
        controller.onDismissed();
    }
}
