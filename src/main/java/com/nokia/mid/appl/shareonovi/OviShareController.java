package com.nokia.mid.appl.shareonovi;

import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import unnamed.ActionListener;
import unnamed.AlertBase;
import unnamed.BaseCanvas;
import unnamed.BrowseView;
import unnamed.ChannelList;
import unnamed.CommandScreen;
import unnamed.ConfigRequest;
import unnamed.ConfigResult;
import unnamed.ConfirmAlert;
import unnamed.ContactInputScreen;
import unnamed.Controllable;
import unnamed.ErrorAlert;
import unnamed.FileBrowser;
import unnamed.FileEntry;
import unnamed.FolderListener;
import unnamed.FormParamTable;
import unnamed.IconSource;
import unnamed.ImageCanvas;
import unnamed.SelectList;
import unnamed.LargeBufferRequest;
import unnamed.Log;
import unnamed.LongTextInputScreen;
import unnamed.MessageAlert;
import unnamed.CaptchaInputScreen;
import unnamed.Navigator;
import unnamed.NoticeAlert;
import unnamed.ImageListCanvas;
import unnamed.ProgressListener;
import unnamed.ScrollPosition;
import unnamed.SelectionMenu;
import unnamed.StatusListener;
import unnamed.StringTable;
import unnamed.TextInputScreen;
import unnamed.ViewCallbacks;
import unnamed.ViewStack;

public final class OviShareController implements StatusListener, Navigator, ViewCallbacks, IconSource, Controllable, ActionListener, ProgressListener
{
    private OviBase midlet;
    private Display display;
    private BaseCanvas currentView;
    private OviModel appState;
    private ViewStack viewHistory;
    private ScrollPosition currentState = null;
    private ScrollPosition pendingState = null;
    private static String blank = "";
    private boolean restricted = false;
    private String launchUrl;
    private boolean busy = false;
    private boolean pendingRefresh = false;
    private boolean loggedIn = false;
    private int lastSoftKey = 0;
    public static String baseUrl = null;
    private TextInputScreen activeTask = null;
    private boolean loginStarted = false;
    private boolean viewReady = false;
    private boolean photoPending = false;
    private boolean serverErrorPending = false;
    private boolean errorPending = false;
    private boolean sessionExpired = false;
    private boolean suppressRefresh = false;
    private boolean refreshPending = false;
    private boolean premium = false;
    private ProgressListener listener = new ResetListener(this);

    public OviShareController(Display display, OviBase midlet)
            throws IOException {
        viewHistory = new ViewStack();
        this.display = display;
        this.midlet = midlet;
        appState = new OviModel(this, this, midlet);
        BaseCanvas.setNavigator(this);
        setCurrentView(createLogoView(true));
        scheduleTask(200L);
    }

    private void scheduleTask(long delay) {
        new Timer().schedule(new PollTask(this), delay);
    }

    public final void restartView() {
        Log.trace();
        setCurrentView(createLogoView(true));
        appState.requestAccountInfo();
        Log.trace();
    }

    private boolean showDisplayable(Displayable displayable) {
        if (displayable instanceof Alert && display.getCurrent() instanceof Alert) {
            return false;
        }
        this.display.setCurrent(displayable);
        return true;
    }

    private void setCurrentView(BaseCanvas view) {
        if (currentView != null) {
            if (currentView instanceof FolderListener) {
                ((FolderListener) currentView).computeUnit();
            }
            showDisplayable(view);
            currentView.discard();
            currentView = null;
        } else {
            showDisplayable(view);
        }
        currentView = view;
    }

    private void showState(ScrollPosition state, boolean saveToHistory) {
        refreshPending = false;
        suppressRefresh = false;
        viewReady = true;
        BaseCanvas view = null;
        int viewType = state.getLimit();
        int selectedIndex = state.getPosition();
        if (viewType == 5) {
            if (premium) {
                view = FileEntry.createForm(new String[]{
                        StringTable.get(150),
                        StringTable.get(53),
                        StringTable.get(99)
                    }, this, selectedIndex, new String[]{
                        blank,
                        StringTable.get(10),
                        StringTable.get(4)
                    });
            } else {
                view = FileEntry.createForm(new String[]{
                        StringTable.get(150),
                        StringTable.get(99)
                    }, this, selectedIndex, new String[]{
                        blank,
                        StringTable.get(10),
                        StringTable.get(4)
                    });
            }
        } else if (viewType == 6) {
            SelectionMenu form = FileEntry.createImageFormWithCells(new String[]{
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
                    4, appState.getHeaderImage(), 4, new String[]{
                        blank,
                        StringTable.get(10),
                        StringTable.get(0)
                    }, selectedIndex, !appState.isSignupComplete());
            form.setTitle(StringTable.get(49));
            view = form;
        } else if (viewType == 7) {
            SelectionMenu form = FileEntry.createImageForm(new String[]{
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
            view = FileEntry.createFormWithOptions(new String[]{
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
            SelectionMenu form = FileEntry.createForm(new String[]{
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
            currentState.markChanged(true);
            String[] channels = appState.getChannelNames();
            SelectionMenu form = FileEntry.createTableForm(channels,
                    appState.getEmptyLabels(), this, Math.max(0,
                    Math.min(selectedIndex, channels.length - 1)),
                    appState.getChannelItems(), appState.getChannelIcons());
            form.setTitle(StringTable.get(168));
            view = form;
        } else if (viewType == 24) {
            view = createBrowseView(selectedIndex, 20);
        } else if (viewType == 25) {
            view = createBrowseView(selectedIndex, 177);
        } else if (viewType == 26) {
            view = createBrowseView(selectedIndex, 88);
        } else if (viewType == 12) {
            appState.removeUnreadableFiles();
            ImageListCanvas grid;
            if (loggedIn) {
                Image[] previewImages = appState.getSelectedFileImages();
                SelectionMenu form = FileEntry.createGridForm(new String[]{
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
                grid = FileEntry.appendItem(previewImages, new String[]{
                    blank,
                    blank,
                    !loggedIn ? StringTable.get(1) : StringTable.get(0)
                }, this, appState.getSelectedFileCount() == 1 ? StringTable.get(161) : StringTable.get(
                        170, new String[]{
                            new StringBuffer().append(blank).append(appState.getSelectedFileCount()).toString()
                        }), null, this, form, selectedIndex,
                        StringTable.get(126));
                form.setEnabled(true);
                grid.setEnabled(false);
            } else {
                SelectionMenu form = FileEntry.createGridForm(new String[]{
                            StringTable.get(25),
                            StringTable.get(60),
                            StringTable.get(169)
                        }, appState.getUploadSummary(), this, appState.oviButtonImage,
                        appState.oviButtonPressedImage, 2, new String[][]{
                            {
                                blank,
                                StringTable.get(10),
                                !loggedIn ? StringTable.get(1) : StringTable.get(0)
                            },
                            {
                                blank,
                                StringTable.get(3),
                                !loggedIn ? StringTable.get(1) : StringTable.get(0)
                            },
                            {
                                blank,
                                StringTable.get(10),
                                !loggedIn ? StringTable.get(1) : StringTable.get(0)
                            }
                        }, selectedIndex >= 10000 ? selectedIndex - 10000 : 1,
                        new Image[]{
                            appState.isSelectedChannelLocked() ? appState.lockImage : null,
                            null,
                            null
                        }, !appState.hasSelectedFiles(), true);
                Image[] previewImages = appState.getSelectedFileImages();
                grid = FileEntry.appendItem(previewImages, new String[]{
                    StringTable.get(7),
                    StringTable.get(3),
                    !loggedIn ? StringTable.get(1) : StringTable.get(0)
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
            SelectionMenu form = FileEntry.createFormWithImages(titles, this,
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
            SelectionMenu form = FileEntry.createFormWithHeaders(new String[]{
                        StringTable.get(46),
                        StringTable.get(41),
                        StringTable.get(44)
                    }, appState.getStorageInfo(), this,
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
            String[] title = appState.getOutboxDates();
            SelectionMenu form = FileEntry.createTableFormWithOptions(
                    title, appState.getOutboxStatuses(), this, appState.getOutboxActions(), this, Math.max(
                    Math.min(selectedIndex, title.length - 1), 0), appState.getOutboxRows(),
                    appState.getOutboxImages());
            form.setTitle(StringTable.get(118));
            view = form;
        } else if (viewType == 10) {
            String[] title = appState.getDraftTitles();
            SelectionMenu form = FileEntry.createTableFormWithOptions(
                    title, appState.getDraftCounts(), this, FileEntry.replicateRowsOr(
                    new String[]{
                        StringTable.get(66)
                    }, appState.getDraftTitles().length, null), title.length != 0
                    ? this
                    : null, Math.max(Math.min(selectedIndex, title.length - 1), 0), FileEntry.replicateRowsOr(
                    new String[]{
                        StringTable.get(7),
                        StringTable.get(3),
                        StringTable.get(0)
                    }, title.length, new String[]{
                        blank,
                        blank,
                        StringTable.get(0)
                    }), appState.getDraftImages());
            form.setTitle(StringTable.get(63));
            view = form;
        } else if (viewType == 3) {
            Image[] icons = appState.loadThumbnailImages();
            String[] colors = appState.getOptionLabels();
            view = FileEntry.createImageItem(icons, null, null, FileEntry.replicateRowsOr(
                    new String[]{
                        colors == null ? blank : StringTable.get(7),
                        StringTable.get(143),
                        StringTable.get(0)
                    }, icons.length, new String[]{
                        blank,
                        blank,
                        StringTable.get(0)
                    }), this, StringTable.get(109), colors, Math.max(
                    0, Math.min(selectedIndex, icons.length - 1)), this);
        } else if (viewType == 4) {
            Image[] icons = appState.loadThumbnailImages();
            view = FileEntry.createImageItem(icons, appState.getThumbnailBaseNames(),
                    appState.getThumbnailFileNames(), FileEntry.replicateRows(
                    appState.getMenuLabels(), icons.length), this, StringTable.get(107),
                    icons.length > 0 ? appState.getCombinedOptions() : null,
                    Math.max(0, Math.min(selectedIndex, icons.length - 1)), this);
        } else if (viewType == 13) {
            String label;
            boolean masked = false;
            lastSoftKey = 0;
            ScrollPosition prev = viewHistory.peek();
            if ((currentState != null && currentState.getLimit() == 4)
                    || (prev != null && (prev.getLimit() == 4))) {
                masked = true;
            }
            label = appState.getActiveMediaTitle();
            view = FileEntry.createPlainItem(appState.getFullSizeImage(), new String[]{
                        masked ? StringTable.get(7) : blank,
                        masked ? StringTable.get(29) : blank,
                        StringTable.get(0)
                    }, this, label == null ? appState.getActiveMediaId() : label, masked
                    ? new String[]{StringTable.get(18)}
                    : null, this);
        } else if (viewType == 14) {
            String label = appState.getActiveMediaTitle();
            view = FileEntry.createPlainItem(appState.getFullSizeImage(), new String[]{
                        StringTable.get(7),
                        blank,
                        StringTable.get(0)
                    }, this, label == null ? appState.getActiveMediaId() : label,
                    new String[]{
                        StringTable.get(18)
                    }, this);
        } else if (viewType == 2) {
            view = FileEntry.createObjectItemWithFlag(appState.getFeedGroupSummaries(), this, selectedIndex, new String[]{
                        blank,
                        appState.getFeedItemCount() > 0 ? StringTable.get(10) : blank,
                        StringTable.get(0)
                    }, StringTable.get(105), appState.getFeedThumbnails(), 1, true);
        } else if (viewType == 15) {
            String[] labels = appState.getFeedItemSummaries();
            SelectList list = FileEntry.createFormWithOptions(labels, this, appState.getFeedItemRows(), this,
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
            view = FileEntry.attachSubItem(StringTable.get(179), appState.getThumbnailImage(), new String[]{
                        label == null ? appState.getActiveMediaId() : label,
                        appState.getActiveMediaChannel()
                    }, this,
                    this, list);
        } else if (viewType == 16) {
            String[] labels = appState.getFeedItemSummaries();
            int position = selectedIndex >= 10000 ? selectedIndex - 10000 : selectedIndex;
            int clamped = Math.min(position, labels.length - 1);
            SelectList list = FileEntry.createFormWithOptions(labels, this, appState.getFeedItemRows(), this,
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
            view = FileEntry.attachSubItem(StringTable.get(179), appState.getThumbnailImage(), new String[]{
                        label == null ? appState.getActiveMediaId() : label,
                        appState.getActiveMediaChannel()
                    }, this,
                    this, list);
        } else if (viewType == 19) {
            SelectList item = FileEntry.createObjectItem(new String[]{
                        StringTable.get(97)
                    }, this, 0, new String[]{
                        blank,
                        StringTable.get(87),
                        StringTable.get(0)
                    }, StringTable.get(98), null);
            item.suppressHighlight(true);
            view = item;
        } else if (viewType == 20) {
            SelectionMenu form = FileEntry.createImageTableForm(new String[]{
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
            SelectList item = FileEntry.createGroupItem(new String[]{
                        appState.getTerms()
                    }, this, 0, new String[]{
                        blank, blank, StringTable.get(0)
                    }, StringTable.get(142), null);
            item.suppressHighlight(true);
            view = item;
        } else if (viewType == 22) {
            SelectList item = FileEntry.createGroupItem(new String[]{
                        appState.getTerms()
                    }, this, 0, new String[]{
                        blank, blank, StringTable.get(0)
                    }, StringTable.get(128), null);
            item.suppressHighlight(true);
            view = item;
        } else if (viewType == 23) {
            SelectList item = FileEntry.createObjectItem(new String[]{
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
            SelectionMenu form = FileEntry.createForm(new String[]{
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
            SelectList item = FileEntry.createObjectItem(new String[]{
                    details
                    },
                    this, 0, new String[]{blank, blank,
                        StringTable.get(0)}, title, null);
            item.suppressHighlight(true);
            view = item;
        }

        setCurrentView(view);
        if (appState.hasThumbnailError() && ((viewType == 3) || (viewType == 4))) {
            appState.ensureThumbnails(true);
        }
        if (saveToHistory) {
            viewHistory.push(currentState);
        }
        currentState = state;
    }

    private void navigateToStateWithData(int viewType, int data) {
        showState(new ScrollPosition(viewType, data), true);
    }

    private void navigateReplace(int viewType, int data, boolean pushHistory) {
        showState(new ScrollPosition(viewType, data), false);
    }

    private void navigateToState(int state) {
        showState(new ScrollPosition(state), true);
    }

    private void returnToPending() {
        if (pendingState != null) {
            showState(pendingState, true);
            pendingState = null;
            return;
        }
        refreshCurrentView();
    }

    private void refreshCurrentView() {
        Log.trace();
        if (currentView != null && currentState.getLimit() != 4) {
            navigateReplace(currentState.getLimit(), currentView.getSelectedIndex(), false);
        } else {
            navigateReplace(currentState.getLimit(), currentState.getPosition(), false);
        }
        Log.trace();
    }

    private void popHistory() {
        Log.trace();
        if (!viewHistory.isEmpty()) {
            ScrollPosition entry = viewHistory.pop();
            entry.setPosition(entry.getPosition());
            if (entry.getLimit() == 16 && sessionExpired) {
                entry.setPosition(0);
                showState(entry, false);
                appState.requestChannelMedia();
            } else {
                showState(entry, false);
            }
        }
        Log.trace();
    }

    public final void pauseSession() {
        appState.clearThumbnails();
    }

    /** Ready once the start-up has shown a state's view. */
    final boolean isReady() {
        return viewReady;
    }

    private BaseCanvas createLogoView(boolean create) {
        Log.trace();
        ImageCanvas view = new ImageCanvas(null, "/ovi_logo.png", null, null, null, null, -1.0, 1.61803398874989);
        if (create) {
            appState.loadResources();
        }
        Log.trace();
        return view;
    }

    private BaseCanvas createBrowseView(int selectedIndex, int titleId) {
        Image[] thumbnails = appState.getSelectedImages();
        String[] captions = appState.getSelectedNames();
        String[][] options = appState.getSelectedItems();
        String title = StringTable.get(titleId);
        Image[] decorators = appState.getSelectedMarkers();
        return new BrowseView(title, thumbnails, captions, null, options, this, null, null, selectedIndex, null, null, null, null, decorators);
    }

    public final void onTaskAdded() {
        if (currentView instanceof FolderListener && appState.isBusy()) {
            if (!viewReady) {
                ((FolderListener) currentView).onBack();
                return;
            }
            ((FolderListener) currentView).onItemSelected();
        }
    }

    public final void onHide() {
        Log.trace();
        if (currentView != null && currentView instanceof FolderListener) {
            ((FolderListener) currentView).computeUnit();
        }
    }

    public final void onAllTasksRemoved() {
        onHide();
    }

    public final void onIdle() {
        Log.trace();
        if (pendingState != null && pendingState.getLimit() != 0) {
            pendingState = null;
        }
        if (currentState != null && (currentState.getLimit() == 3 || currentState.getLimit() == 4)) {
            popHistory();
        }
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
            if (busy) {
                appState.setUploadError(false);
                appState.completeCurrentUpload(false);
                exitApp();
                return;
            }
            if (!showDisplayable(dialog.getDisplayable())) {
                appState.setUploadError(false);
                appState.completeCurrentUpload(false);
            }
            return;
        }
        appState.setNetworkError(true);
        if (currentView != null && currentView instanceof FolderListener) {
            ((FolderListener) currentView).computeUnit();
        }
        showDisplayable(new ConfirmAlert(StringTable.get(141), this).getDisplayable());
        Log.trace();
    }

    public final void reset() {
        pendingState = null;
        showDisplayable(new ErrorAlert(112, this).getDisplayable());
    }

    public final void showCaptchaError() {
        showDisplayable(new ErrorAlert(81, this).getDisplayable());
    }

    public final void onSessionUpdate(ChannelList session) {
        Log.trace();
        appState.setChannelList(session);
        if (pendingState != null) {
            int returnState = pendingState.getLimit();
            if (returnState == 0) {
                appState.finishUploads(true);
                currentState = null;
                viewHistory.clear();
                if (loggedIn) {
                    pendingState = new ScrollPosition(12);
                }
            }
        } else if (currentState != null && currentState.getLimit() == 1) {
            currentState.setPosition(0);
        }
        returnToPending();
        if (serverErrorPending) {
            showUploadError();
            serverErrorPending = false;
        } else if (errorPending) {
            showConnectionError();
            errorPending = false;
        }
        Log.trace();
    }

    public final void onNameEntered(String message) {
        Log.trace();
        int pending = pendingState.getLimit();
        if (pending == 0) {
            appState.logout();
            pendingState = null;
            if (currentState == null || currentState.getLimit() == -1) {
                currentState = null;
                viewHistory.clear();
                pendingState = null;
                navigateToState(5);
                return;
            }
        }
        showDisplayable(new ErrorAlert(message, this).getDisplayable());
    }

    public final void onAuthResult(boolean success, String token) {
        Log.trace();
        if (!success) {
            showDisplayable(new ErrorAlert(17, this).getDisplayable());
        } else {
            if (currentState != null && currentState.getLimit() == 14) {
                sessionExpired = true;
            }
            AlertBase message = new AlertBase(StringTable.get(16), this);
            appState.setPendingComment(token);
            showDisplayable(message.getDisplayable());
        }
        Log.trace();
    }

    public final void onCommentDeleted() {
        appState.removeSelectedFeedItem();
        showDisplayable(new AlertBase(56, this).getDisplayable());
    }

    public final void showMain() {
        showDisplayable(new ErrorAlert(57, this).getDisplayable());
    }

    public final void showComments(Vector items) {
        Log.trace();
        sessionExpired = false;
        if (appState.setFeedItems(items)) {
            returnToPending();
        }
        Log.trace();
    }

    public final void showMessage(String message) {
        ErrorAlert dialog = new ErrorAlert(message, new StateCheckListener(this));
        showDisplayable(dialog.getDisplayable());
    }

    public final void deliver(FormParamTable folders) {
        Log.trace();
        if (appState.loadThumbnails(folders)) {
            returnToPending();
        }
        Log.trace();
    }

    public final void showError(String message) {
        pendingState = null;
        showDisplayable(new ErrorAlert(message, this).getDisplayable());
    }

    public final void onItemsParsed(int cacheSize) {
        new StringBuffer().append(
                "=> OviController.allMediaFilesSaved, count ").append(cacheSize).toString();
        Log.trace();
        appState.clearPendingThumbnails();
        returnToPending();
        if (cacheSize > 1) {
            appState.trimThumbnails(cacheSize + 1);
        }
        Log.trace();
    }

    public final void onEmpty() {
        pendingState = null;
        showDisplayable(new ErrorAlert(81, new RetryListener(this)).getDisplayable());
    }

    public final void showError(boolean dismiss, String currentVersionStr, String latestVersionStr) {
        showDisplayable(new ErrorAlert(currentVersionStr, this).getDisplayable());
    }

    public final void showStatus(String message, int errorCode) {
        String errorText = message;
        new StringBuffer().append(
                "=> OviController.signUpFailed - error code: ").append(errorCode).toString();
        Log.trace();
        appState.setSignupServiceError(true);
        switch (errorCode) {
            case 66:
            case 77:
            case 106:
                currentState.setPosition(2);
                break;
            case 150:
                currentState.setPosition(1);
                break;
            case 152:
                currentState.setPosition(3);
                break;
            default:
                currentState.setPosition(0);
                break;
        }
        navigateReplace(currentState.getLimit(), currentState.getPosition(), false);
        showDisplayable(new ErrorAlert(errorText, this).getDisplayable());
        Log.trace();
    }

    public final void showText(String name) {
        appState.setTerms(name);
        returnToPending();
    }

    public final void showInputError() {
        pendingState = null;
        showDisplayable(new ErrorAlert(81, this).getDisplayable());
    }

    public final void onTextError() {
        showInputError();
    }

    public final void onUploadTask() {
        Log.trace();
        appState.resetUploadSettings();
        if (currentView instanceof FolderListener) {
            ((FolderListener) currentView).computeUnit();
        }
        refreshCurrentView();
        Log.trace();
    }

    public final void onUploadComplete(boolean succeeded) {
        new StringBuffer().append(
                "=> OviController.uploadComplete - success[").append(succeeded).append("] ").toString();
        Log.trace();
        if (currentView instanceof FolderListener) {
            ((FolderListener) currentView).computeUnit();
        }
        if (succeeded) {
            boolean uploadFinished = appState.completeCurrentUpload(true);
            int viewType = currentState.getLimit();
            if (!busy && (viewType == 0 || viewType == 11)) {
                boolean shown = display != null && display.getCurrent() instanceof Alert;
                if (!shown && !uploadFinished) {
                    if (suppressRefresh) {
                        refreshPending = true;
                    } else {
                        refreshPending = false;
                        returnToPending();
                    }
                }
            }
            if (uploadFinished) {
                if (busy) {
                    pendingRefresh = true;
                    return;
                }
                showDisplayable(new AlertBase(StringTable.get(158), this).getDisplayable());
            }
        } else if (appState.hasUploadError()) {
            appState.completeCurrentUpload(false);
            appState.setUploadError(false);
            if (busy) {
                exitApp();
            } else {
                showDisplayable(new AlertBase(StringTable.get(160), this).getDisplayable());
            }
        } else {
            appState.setUploadError(true);
            if (busy) {
                exitApp();
            } else {
                showDisplayable(new ConfirmAlert(StringTable.get(159), this).getDisplayable());
            }
        }
        Log.trace();
    }

    public final void onReconnect() {
        appState.resumeService();
        if (busy && pendingRefresh) {
            pendingRefresh = false;
            exitApp();
        }
    }

    public final void onStatsChanged() {
        appState.saveAll();
    }

    public final void setSize(int selectedIndex, int key) {
        Log.trace();
        if (appState.isBusy()) {
            return;
        }
        int viewType = currentState.getLimit();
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
        currentState.setPosition(selectedIndex);
        if (viewType == 5) {
            if (!BaseCanvas.isFireKey(key)) {
                return;
            }
            switch (selectedIndex) {
                case 0:
                    navigateToState(7);
                    break;
                case 1:
                    if (premium) {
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
                    TextInputScreen alert = new TextInputScreen(StringTable.get(78), appState.getUsername(), this, Math.max(32, 50));
                    showDisplayable(alert.getDisplayable());
                    break;
                }
                case 1:
                {
                    TextInputScreen alert = new LargeBufferRequest(StringTable.get(76), appState.getPassword(), this, 18);
                    showDisplayable(alert.getDisplayable());
                    break;
                }
                case 2:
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
                    TextInputScreen alert = new TextInputScreen(StringTable.get(78), appState.getUsername(), this, 32);
                    showDisplayable(alert.getDisplayable());
                    break;
                }
                case 1:
                {
                    TextInputScreen alert = new LargeBufferRequest(StringTable.get(76), appState.getPassword(), this, 18);
                    showDisplayable(alert.getDisplayable());
                    break;
                }
                case 2:
                {
                    TextInputScreen alert = new ContactInputScreen(StringTable.get(74), appState.getSignupContact(), StringTable.get(84), this, 50);
                    showDisplayable(alert.getDisplayable());
                    break;
                }
                case 3:
                {
                    TextInputScreen alert = new CaptchaInputScreen(StringTable.get(77), appState.getSignupCaptcha(), appState.getHeaderImage(), this);
                    showDisplayable(alert.getDisplayable());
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
                    pendingState = new ScrollPosition(21);
                    Log.trace();
                    appState.retryUpload();
                    break;
                case 1:
                    pendingState = new ScrollPosition(22);
                    appState.processUploads();
                    break;
                case 2:
                {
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
                    if (appState.isUserAgreed()) {
                        appState.requestAccountPage();
                    }
                    break;
                default:
                    break;
            }
        } else if (viewType == 19 && BaseCanvas.isFireKey(key)) {
            navigateToState(27);
        } else if (viewType == 27 && BaseCanvas.isFireKey(key)) {
            navigateToStateWithData(28, selectedIndex);
        } else if (viewType == 0 && BaseCanvas.isFireKey(key)) {
            if (!BaseCanvas.isFireKey(key)) {
                return;
            }
            switch (selectedIndex) {
                case 0:
                    photoPending = true;
                    navigateToState(18);
                    break;
                case 1:
                    if (appState.hasSession()) {
                        showDisplayable(new AlertBase(167, this).getDisplayable());
                        return;
                    }
                    pendingState = new ScrollPosition(3);
                    appState.resetFeedPage();
                    appState.fetchMedia();
                    break;
                case 2:
                    if (appState.hasSession()) {
                        showDisplayable(new AlertBase(167, this).getDisplayable());
                        return;
                    }
                    pendingState = new ScrollPosition(2);
                    appState.fetchMyMedia();
                    break;
                case 3:
                    if (appState.hasSession()) {
                        showDisplayable(new AlertBase(167, this).getDisplayable());
                        return;
                    }
                    pendingState = new ScrollPosition(4);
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
            if (BaseCanvas.isFireKey(key)) {
                if (!appState.isChannelFileSizeOk(selectedIndex)) {
                    showConnectionError();
                    return;
                }
                Log.trace();
                boolean removeItem = appState.isChannelItem(selectedIndex);
                if (removeItem) {
                    ((FolderListener) currentView).onBack();
                }
                boolean toggled = appState.selectItem(selectedIndex);
                if (!removeItem) {
                    ((SelectionMenu) currentView).setFooterTexts(appState.getChannelItems());
                    ((SelectionMenu) currentView).setLeftImages(appState.getChannelIcons());
                    if (!toggled) {
                        showUploadError();
                        return;
                    }
                }
            } else if (appState.hasSelectedFiles()) {
                if (photoPending) {
                    navigateToStateWithData(12, 10002);
                    photoPending = false;
                } else {
                    navigateToStateWithData(12, 0);
                }
            }
        } else if (viewType == 24 || viewType == 25 || viewType == 26) {
            if (BaseCanvas.isFireKey(key)) {
                if (selectedIndex == appState.getSelectedChannelCount()) {
                    appState.setChannelSelected(mapViewToTab(viewType), true);
                    navigateToState(8);
                    return;
                }
                if (!appState.isFileSizeOk(selectedIndex)) {
                    showConnectionError();
                    return;
                }
                boolean added = appState.toggleFile(selectedIndex);
                ((BrowseView) currentView).setSoftKeyLabels(appState.getSelectedItems());
                ((BrowseView) currentView).setMarkers(appState.getSelectedMarkers());
                if (!added) {
                    showUploadError();
                    return;
                }
            } else if (appState.hasSelectedFiles()) {
                if (photoPending) {
                    navigateToStateWithData(12, 10002);
                    photoPending = false;
                } else {
                    navigateToStateWithData(12, 0);
                }
            }
        } else if (viewType == 10 && BaseCanvas.isFireKey(key)) {
            appState.loadDraft(selectedIndex);
            appState.setChannelSelected(0, false);
            navigateToStateWithData(12, 0);
        } else if (viewType == 11 && BaseCanvas.isFireKey(key)) {
            appState.approveOutboxItem(selectedIndex);
            refreshCurrentView();
        } else if (viewType == 18) {
            Log.trace();
            if (BaseCanvas.isFireKey(key)) {
                Log.trace();
                ((FolderListener) currentView).onBack();
                switch (selectedIndex) {
                    case 0:
                        appState.setChannelSelected(0, false);
                        break;
                    case 1:
                        appState.setChannelSelected(2, false);
                        break;
                    case 2:
                        appState.setChannelSelected(1, false);
                        break;
                    default:
                        ((FolderListener) currentView).computeUnit();
                        break;
                }
            } else if (appState.hasSelectedFiles()) {
                if (photoPending) {
                    navigateToStateWithData(12, 10002);
                    photoPending = false;
                } else {
                    navigateToStateWithData(12, 0);
                }
            }
        } else if (viewType == 12 && BaseCanvas.isFireKey(key)) {
            Log.trace();
            switch (selectedIndex) {
                case 10000:
                    navigateToStateWithData(1, appState.getSelectedChannelIndex());
                    break;
                case 10001:
                    activeTask = new LongTextInputScreen(StringTable.get(75), appState.getUploadTitle(), this, 512);
                    showDisplayable(activeTask.getDisplayable());
                    break;
                case 10002:
                {
                    appState.removeUnreadableFiles();
                    if (!appState.isUploadWithinLimit()) {
                        showDisplayable(new ErrorAlert(StringTable.get(102,
                                new String[]{new StringBuffer().append(blank).append(50).toString()}), this).getDisplayable());
                        return;
                    }
                    if (appState.hasSelectedFiles()) {
                        appState.requeueFailedUploads();
                        viewHistory.clear();
                        showState(new ScrollPosition(0), false);
                        String notice = null;
                        long uploadSize;
                        if ((uploadSize = appState.getOutboxTotalSize()) != 0L) {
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
                            showDisplayable(new AlertBase(notice, loggedIn ? listener : this).getDisplayable());
                        }
                        loggedIn = false;
                        break;
                    }
                    navigateReplace(currentState.getLimit(), 10001, false);
                    break;
                }
                default:
                    if (loggedIn) {
                        return;
                    }
                    navigateToState(18);
                    break;
            }
        } else if (viewType == 1 && BaseCanvas.isFireKey(key)) {
            appState.selectChannel(selectedIndex);
            popHistory();
        } else if ((viewType == 3 || viewType == 4) && BaseCanvas.isFireKey(key)) {
            pendingState = new ScrollPosition(13);
            if (selectedIndex != -1 && appState.openFullSize(selectedIndex)) {
                returnToPending();
            }
        } else if (viewType == 13) {
            lastSoftKey = key;
            if (BaseCanvas.isFireKey(key) && viewHistory.peek().getLimit() == 4) {
                pendingState = new ScrollPosition(15);
                appState.requestChannelMedia();
            } else if (BaseCanvas.isRightKey(key)) {
                ScrollPosition state = viewHistory.peek();
                int index = appState.nextIndex(state.getPosition());
                state.savePosition();
                state.setPosition(index);
                if (appState.openFullSize(index)) {
                    returnToPending();
                }
            } else if (BaseCanvas.isLeftKey(key)) {
                ScrollPosition state = viewHistory.peek();
                state.savePosition();
                int index = appState.previousIndex(state.getPosition());
                state.setPosition(index);
                if (appState.openFullSize(index)) {
                    returnToPending();
                }
            }
        } else if (viewType == 2 && BaseCanvas.isFireKey(key)) {
            pendingState = new ScrollPosition(16);
            appState.openFeedItem(selectedIndex);
        } else if (viewType == 16 && BaseCanvas.isFireKey(key)) {
            pendingState = new ScrollPosition(14);
            if (appState.ensureFullSizeImage()) {
                returnToPending();
            }
        }
        Log.trace();
    }

    private void showUploadError() {
        showDisplayable(new ErrorAlert(StringTable.get(102,
                new String[]{new StringBuffer().append(blank).append(20).toString()}), this).getDisplayable());
    }

    private void showConnectionError() {
        showDisplayable(new ErrorAlert(StringTable.get(80), this).getDisplayable());
    }

    private void resumeMainView() {
        Log.trace();
        exitApp();
        Log.trace();
    }

    public final void exitApp() {
        appState.restoreState();
        midlet.setup();
    }

    public final void release() {
        Log.trace();
        if (appState.isBusy()) {
            appState.stopService();
            pendingState = null;
            if (currentState == null) {
                viewHistory.push(new ScrollPosition(2));
                showState(new ScrollPosition(16), false);
                return;
            }
            if (currentState.getLimit() == 13) {
                if (BaseCanvas.isRightKey(lastSoftKey)) {
                    setSize(-1, -3);
                    return;
                }
                if (BaseCanvas.isLeftKey(lastSoftKey)) {
                    setSize(-1, -4);
                    return;
                }
                if (currentView instanceof FolderListener) {
                    ((FolderListener) currentView).computeUnit();
                }
                return;
            }
            if (currentState.getLimit() != 3 && currentState.getLimit() != 4) {
                refreshCurrentView();
                return;
            }
            if (currentView instanceof FolderListener) {
                appState.applyPendingPage();
                ((FolderListener) currentView).computeUnit();
            }
            return;
        }
        ScrollPosition previous = viewHistory.peek();
        if (previous == null && !loggedIn) {
            ConfirmAlert exit = new ConfirmAlert(StringTable.get(79), this);
            showDisplayable(exit.getDisplayable());
            return;
        }
        if (previous == null && loggedIn) {
            resumeMainView();
            return;
        }
        int currentType = currentState.getLimit();
        if (currentType == 12) {
            if (loggedIn) {
                resumeMainView();
                return;
            }
            if (appState.hasSelectedFiles()) {
                ConfirmAlert confirm = new ConfirmAlert(StringTable.get(136), this, true);
                showDisplayable(confirm.getDisplayable());
                return;
            }
            appState.clearUploadFields();
            viewHistory.clear();
            showState(new ScrollPosition(0), false);
            return;
        }
        if (currentType == 16) {
            viewHistory.pop();
            currentState = null;
            pendingState = new ScrollPosition(2);
            appState.fetchMyMedia();
            return;
        }
        if (currentType == 20) {
            appState.clearSignupFields();
        } else if (currentType == 8) {
            int previousType = previous.getLimit();
            new StringBuffer().append(
                    "<> OviController.cancelMenu - VIEW_UPLOAD_MENU, previous view number = ").append(
                    previous.getLimit()).toString();
            Log.trace();
            if (previousType == 24 || previousType == 25 || previousType == 26) {
                Log.trace();
                ((FolderListener) currentView).onBack();
                appState.setChannelSelected(mapViewToTab(previousType), false);
                return;
            }
            Log.trace();
            if (appState.showNextChannelPage()) {
                Log.trace();
                return;
            }
        } else if (currentState.getLimit() == 3 || currentState.getLimit() == 4) {
            appState.applyPendingPage();
        }
        popHistory();
        Log.trace();
    }

    public final boolean isBusy() {
        return appState.isBusy();
    }

    public final void moveCursor(int dialogCode, int selIndex) {
        suppressRefresh = false;
        currentState.setPosition(selIndex);
        int viewType = currentState.getLimit();
        if (viewType == 0) {
            switch (dialogCode) {
                case 0:
                    navigateToState(9);
                    return;
                case 1:
                    appState.setWebsiteExit(true);
                    showDisplayable(new ConfirmAlert(StringTable.get(83), this).getDisplayable());
                    return;
                case 2:
                    showState(new ScrollPosition(23), true);
                    return;
                case 3:
                    if (appState.hasSession()) {
                        showDisplayable(new AlertBase(167, this).getDisplayable());
                        return;
                    }
                    appState.clearSignupFields();
                    appState.logout();
                    viewHistory.clear();
                    showState(new ScrollPosition(5), false);
                    break;
                default:
                    break;
            }
            return;
        }
        if (viewType == 9) {
            appState.refreshStorage();
            returnToPending();
            return;
        }
        if (viewType == 10) {
            appState.removeDraft(selIndex);
            navigateReplace(10, Math.min(appState.getDraftCount() - 1, selIndex), false);
            return;
        }
        if (viewType == 12) {
            switch (dialogCode) {
                case 0:
                    if (!appState.canAddMoreFiles()) {
                        showUploadError();
                        return;
                    }
                    viewHistory.peek();
                    if (viewHistory.peek() == null && loggedIn) {
                        int filterType = FileBrowser.getFileKind(appState.selectedFiles.firstElement().toString());
                        appState.setChannelSelected(filterType, false);
                        switch (filterType) {
                            case 0:
                                navigateToState(26);
                                return;
                            case 1:
                                navigateToState(24);
                                return;
                            case 2:
                                navigateToState(25);
                                return;
                            default:
                                break;
                        }
                    }
                    navigateToState(18);
                    return;
                case 1:
                    appState.removeUploadFile(selIndex);
                    returnToPending();
                    break;
                default:
                    break;
            }
            return;
        }
        if (viewType == 1) {
            if (appState.hasSession()) {
                showDisplayable(new AlertBase(167, this).getDisplayable());
                return;
            }
            appState.deleteAccount();
            return;
        }
        if (viewType == 4) {
            int offset = 0;
            if (appState.hasThumbnails()) {
                if (dialogCode == 0) {
                    currentState.setPosition(0);
                    appState.fetchContacts();
                    return;
                }
                if (appState.isSecondFeedPage()) {
                    if (dialogCode == 1) {
                        currentState.setPosition(0);
                        appState.fetchContactsPage(true);
                        return;
                    }
                    offset = 2;
                } else {
                    offset = 1;
                }
            } else if (appState.isSecondFeedPage()) {
                if (dialogCode == 0) {
                    currentState.setPosition(0);
                    appState.fetchContactsPage(true);
                    return;
                }
                offset = 1;
            }
            if (dialogCode != offset + 0) {
                if (dialogCode == offset + 1) {
                    activeTask = new LongTextInputScreen(StringTable.get(73), blank, this, 512);
                    showDisplayable(activeTask.getDisplayable());
                }
                return;
            }
            pendingState = new ScrollPosition(15);
            appState.openMediaItem(selIndex);
            return;
        }
        if (viewType == 3) {
            if (appState.hasThumbnails()) {
                if (appState.isSecondFeedPage() && dialogCode == 1) {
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
            boolean current = appState.isOutboxItemPending(selIndex);
            if (current) {
                Log.trace();
                ((FolderListener) currentView).onBack();
            }
            appState.removeOutboxItem(selIndex);
            if (!current) {
                refreshCurrentView();
            }
            return;
        }
        if (viewType == 13 || viewType == 14) {
            activeTask = new LongTextInputScreen(StringTable.get(73), blank, this, 512);
            showDisplayable(activeTask.getDisplayable());
            return;
        }
        if (viewType == 15 || viewType == 16) {
            boolean hasItems = appState.getFeedItemCount() > 0;
            switch (dialogCode) {
                case 0:
                    activeTask = new LongTextInputScreen(StringTable.get(73), blank, this, 512);
                    showDisplayable(activeTask.getDisplayable());
                    return;
                case 1:
                    if (hasItems && appState.isFeedItemOwned(currentState.getPosition())) {
                        showDisplayable(new ConfirmAlert(StringTable.get(59), this).getDisplayable());
                        return;
                    }
                    appState.requestChannelMedia();
                    return;
                case 2:
                    appState.requestChannelMedia();
                    break;
                default:
                    break;
            }
        }
    }

    public final void pause() {
        suppressRefresh = true;
    }

    public final void resume() {
        suppressRefresh = false;
        if (refreshPending) {
            refreshPending = false;
            returnToPending();
        }
    }

    public final void onMessage(String value) {
        Log.trace();
        activeTask = null;
        int viewType = currentState.getLimit();
        int index = currentState.getPosition();
        if (viewType == 6) {
            switch (index) {
                case 0:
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
            if (value.length() > 0) {
                returnToPending();
                viewReady = false;
                appState.postMediaFromIndex(currentState.getPosition(), value);
            } else {
                returnToPending();
            }
        } else if (viewType == 13) {
            if (value.length() > 0) {
                returnToPending();
                viewReady = false;
                appState.postMedia(value, false);
            } else {
                returnToPending();
            }
        } else if (viewType == 14) {
            if (value.length() > 0) {
                returnToPending();
                viewReady = false;
                appState.postMedia(value, false);
            } else {
                returnToPending();
            }
        } else if (viewType == 15) {
            if (value.length() > 0) {
                currentState.setPosition(0);
                returnToPending();
                viewReady = false;
                appState.postMedia(value, false);
            }
        } else if (viewType == 16) {
            if (value.length() > 0) {
                currentState.setPosition(0);
                returnToPending();
                viewReady = false;
                appState.postMedia(value, false);
            }
        } else if (viewType == 3) {
            if (value.length() > 0) {
                returnToPending();
                viewReady = false;
                appState.postMediaFromIndex(currentState.getPosition(), value);
            } else {
                returnToPending();
            }
        }
        System.gc();
        Log.trace();
    }

    public final void onComplete() {
        activeTask = null;
        returnToPending();
        System.gc();
    }

    public final void onDone() {
        if (appState.hasNetworkError()) {
            appState.setNetworkError(false);
            if (currentState.getLimit() == -1) {
                restartView();
            }
            return;
        }
        if (currentState == null) {
            if (viewHistory.isEmpty()) {
                navigateToState(5);
                return;
            }
            viewHistory.push(new ScrollPosition(2));
            showState(new ScrollPosition(16), false);
            return;
        }
        if (currentState.getLimit() == 6) {
            if (appState.hasSignupServiceError()) {
                appState.setSignupServiceError(false);
                appState.setSignupCaptcha(blank);
                if (!appState.hasCaptcha()) {
                    appState.requestAccountPage();
                }
                refreshCurrentView();
                return;
            }
            if (appState.isSignupSuccess()) {
                Log.trace();
                appState.setSignupSuccess(false);
                viewHistory.clear();
                viewHistory.push(new ScrollPosition(5));
                showState(new ScrollPosition(7), false);
                viewReady = false;
                appState.login();
                return;
            }
        } else if (currentState.getLimit() != 15 && currentState.getLimit() != 16) {
            if (currentState.getLimit() == 13) {
                popHistory();
                return;
            }
        } else {
            appState.requestChannelMedia();
        }
        if (activeTask != null) {
            showDisplayable(activeTask.getDisplayable());
            return;
        }
        refreshCurrentView();
    }

    public final void onProgress(int command) {
        if (appState.hasNetworkError()) {
            appState.setNetworkError(false);
            if (command == 1) {
                exitApp();
                return;
            }
            if (!loginStarted) {
                setCurrentView(createLogoView(false));
                ((FolderListener) currentView).onBack();
                scheduleTask(10000L);
                return;
            }
            if (currentState != null && currentState.getLimit() == -1) {
                restartView();
                return;
            }
        }
        if (currentState == null && !appState.hasChannels()) {
            viewReady = false;
            restartView();
            return;
        }
        if (currentState == null) {
            showState(new ScrollPosition(0), false);
            refreshCurrentView();
            return;
        }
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
        if (currentState.getLimit() == -1) {
            if (restricted) {
                if (command == 2) {
                    midlet.setup();
                    return;
                }
            } else if (command == 2) {
                restartView();
                return;
            }
            try {
                midlet.platformRequest(launchUrl);
            } catch (ConnectionNotFoundException e) {}
            midlet.setup();
            return;
        }
        if ((currentState.getLimit() == 15 || currentState.getLimit() == 16) && command == 1) {
            viewReady = false;
            appState.selectFeedItem(currentState.getPosition());
        }
        if (currentState.getLimit() == 0 && appState.isWebsiteExit()) {
            if (command == 1) {
                try {
                    midlet.platformRequest("http://share.example/mobile/");
                    resumeMainView();
                    return;
                } catch (ConnectionNotFoundException e) {}
            }
            appState.setWebsiteExit(false);
        }
        if (currentState.getLimit() != 0 && currentState.getLimit() != 5 || command != 1) {
            if (currentState.getLimit() == 12) {
                if (!loggedIn) {
                    if (command == 1) {
                        appState.saveDraftFromUpload();
                        NoticeAlert notice = new NoticeAlert(StringTable.get(173), this, 500, display);
                        notice.show();
                    } else {
                        appState.clearUploadFields();
                    }
                    viewHistory.clear();
                    showState(new ScrollPosition(0), false);
                    return;
                }
                if (command == 1) {
                    resumeMainView();
                    return;
                }
            }
            if (currentState.getLimit() != 14 && currentState.getLimit() != 16 && currentState.getLimit() != 15) {
                if (currentState.getLimit() == 13 && currentView != null) {
                    display.setCurrent(currentView);
                    if (currentView instanceof ImageCanvas) {
                        ((ImageCanvas) currentView).resetView();
                        ScrollPosition previous = viewHistory.peek();
                        if (previous != null) {
                            previous.restorePosition();
                        }
                    }
                    currentView.repaint();
                    return;
                }
                if (activeTask != null) {
                    showDisplayable(activeTask.getDisplayable());
                    return;
                }
                new StringBuffer().append("setcurrentview: ").append(currentState.getLimit()).toString();
                Log.trace();
                refreshCurrentView();
                return;
            }
            display.setCurrent(currentView);
            currentView.repaint();
            return;
        }
        resumeMainView();
    }

    public final Image getImage(int selIndex) {
        if (currentState.getLimit() != 8) {
            return null;
        }
        return appState.getChannelImage(selIndex);
    }

    public final void onFirst() {
        Log.trace();
        switch (currentState.getLimit()) {
            case 8:
            {
                Log.trace();
                ScrollPosition entry = viewHistory.peek();
                int stateId = entry.getLimit();
                viewHistory.pop();
                showState(new ScrollPosition(stateId), false);
                break;
            }
            case 18:
                Log.trace();
                switch (currentState.getPosition()) {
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

    public final void onSecond() {
        Log.trace();
        switch (currentState.getLimit()) {
            case 8:
                Log.trace();
                navigateToStateWithData(8, 0);
                break;
            default:
                Log.trace();
                break;
        }
        Log.trace();
    }

    public final void onThird() {
        Log.trace();
        popHistory();
        Log.trace();
    }

    public final void onFourth() {
        Log.trace();
        returnToPending();
        Log.trace();
    }

    final void onPermissionsChecked(String[] selection) {
        Log.trace();
        errorPending = false;
        if (OviModel.canAddFile(selection.length)) {
            for (int index = 0; index < selection.length; index++) {
                if (!appState.isFileSmallEnough(selection[index])) {
                    errorPending = true;
                }
            }
            if (!errorPending) {
                boolean wasIdle = true;
                loggedIn = wasIdle;
                appState.addFiles(selection);
                serverErrorPending = false;
            }
        } else {
            serverErrorPending = true;
        }
        Log.trace();
    }

    final void resetSession() {
        Log.trace();
        appState.loadResources();
        if (!loggedIn) {
            Log.trace();
            currentState = null;
            viewHistory.clear();
            currentState = new ScrollPosition(0, 0);
            appState.reload();
        } else {
            Log.trace();
            currentState = new ScrollPosition(12, 10002);
        }
        busy = false;
        Log.trace();
    }

    private static int mapViewToTab(int stateId) {
        int tab = 3;
        switch (stateId) {
            case 24:
                tab = 1;
                break;
            case 25:
                tab = 2;
                break;
            case 26:
                tab = 0;
                break;
            default:
                break;
        }
        return tab;
    }

    public final void handleError(int commandId) {
        Log.trace();
        ClearListener listener = new ClearListener(this);
        if (commandId == 1) {
            Log.trace();
            Log.trace();
            appState.clearThumbnails();
            System.gc();
            Log.trace();
            showDisplayable(new ErrorAlert(StringTable.get(100), listener).getDisplayable());
        } else if (commandId == 0) {
            showDisplayable(new ErrorAlert(StringTable.get(81), listener).getDisplayable());
        }
        Log.trace();
    }

    public final void onError(int kind) {
        handleError(kind);
    }

    public final void setIndex(int kind) {
        handleError(kind);
    }

    public final void showError(int kind) {
        handleError(kind);
    }

    public final void setIcon(Image captchaImage, String captchaEncryption) {
        appState.setHeaderImage(captchaImage);
        appState.setCaptcha(captchaEncryption, "");
        if (currentState.getLimit() == 6) {
            refreshCurrentView();
            return;
        }
        navigateToState(6);
    }

    public final void showAccount() {
        pendingState = new ScrollPosition(0);
        appState.deleteAccount();
    }

    public final void onAuthenticated() {
        String userName = appState.getUsername();
        String password = appState.getPassword();
        appState.setSignupSuccess(true);
        appState.clearSignupFields();
        appState.validateUsername(userName, false);
        appState.validatePassword(password, false);
        showDisplayable(new AlertBase(StringTable.get(153), this).getDisplayable());
    }

    public final void showLogin(boolean success) {
        if (success) {
            pendingState = new ScrollPosition(0);
            appState.deleteAccount();
        } else {
            showState(new ScrollPosition(5), false);
            if (serverErrorPending) {
                showUploadError();
                serverErrorPending = false;
            } else if (errorPending) {
                showConnectionError();
                errorPending = false;
            }
        }
        viewReady = true;
    }

    // Decodes a byte array obfuscated by chained subtraction and XOR with a repeating key.
    private static byte[] mixBytes(byte[] inputBytes, byte[] keyBytes)
    {
        int srcLength = inputBytes.length;
        int mapLength = keyBytes.length;
        byte[] outputBytes = new byte[srcLength];

        if (srcLength == 0) {
            return outputBytes;
        }
        outputBytes[0] = (byte) (inputBytes[0] ^ keyBytes[0]);
        for (int i = 1; i < srcLength; ++i) {
            outputBytes[i] = (byte) ((inputBytes[i] - outputBytes[i - 1] - inputBytes[i - 1]) ^ keyBytes[i % mapLength]);
        }

        return outputBytes;
    }

    static void navigateToMain(OviShareController controller, int dialogAction) {
        controller.navigateToState(0);
    }

    static void startLogin(OviShareController controller) {
        Log.trace();
        controller.appState.finishUploads(false);
        ConfigRequest runner = new ConfigRequest(controller.midlet, controller.display.getCurrent().getWidth(), controller.display.getCurrent().getHeight(), controller.display.numColors());
        ConfigResult result = runner.fetchConfig();
        if ((result != null) && (!result.isSuccess() || result.getMessage().equals(""))) {
            CommandScreen dialog = new CommandScreen(StringTable.get(140), new StopListener(controller));
            controller.display.setCurrent(dialog.getDisplayable());
            return;
        }
        if (result != null) {
            if (runner.getMcc() != null && !runner.getMcc().trim().equals("")) {
                controller.premium = true;
            }
            String country = runner.getLanguage();
            if (country.indexOf('-') != -1) {
                country = country.substring(0, country.indexOf('-'));
            }
            controller.loginStarted = true;
            String serviceHost = result.getHost();
            controller.appState.signUpWithService(
                    new StringBuffer().append("https://").append(serviceHost).append("/").toString(),
                    new String(mixBytes(new byte[]{}, new byte[]{})),
                    new String(mixBytes(new byte[]{}, new byte[]{})),
                    "CLIENT_ID", "https://account.example", controller, runner.getMcc(), country);
            baseUrl = new StringBuffer().append(result.getPath()).append("/").toString();
            if (result.isValid()) {
                controller.currentState = new ScrollPosition(-1);
                controller.launchUrl = result.getUrl();
                ConfirmAlert dialog;
                if (result.isRestricted()) {
                    controller.restricted = true;
                    dialog = new ConfirmAlert(StringTable.get(157), controller);
                } else {
                    if (controller.loggedIn) {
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
            controller.appState.setNetworkError(true);
            ConfirmAlert dialog = new ConfirmAlert(StringTable.get(111), controller);
            controller.display.setCurrent(dialog.getDisplayable());
        }
        Log.trace();
    }

    static ScrollPosition getCurrentState(OviShareController controller) {
        return controller.currentState;
    }

    static ViewStack getViewHistory(OviShareController controller) {
        return controller.viewHistory;
    }

    static ScrollPosition clearCurrentState(OviShareController controller, ScrollPosition scrollPosition) {
        controller.currentState = null;
        return null;
    }

    static ScrollPosition setPendingState(OviShareController controller, ScrollPosition scrollPosition) {
        return controller.pendingState = scrollPosition;
    }

    static OviModel getAppState(OviShareController controller) {
        return controller.appState;
    }

    static void handleBackKey(OviShareController controller) {
        if (!controller.viewHistory.isEmpty() && controller.viewHistory.peek().getLimit() == 3) {
            controller.appState.resetFeedPage();
            controller.appState.fetchMedia();
            controller.popHistory();
            return;
        }
        controller.onDone();
    }
}
