/*
 * Runs the screen flow of a MIDP sharing client. Each screen is a ScreenState, which holds a
 * numeric id and a selected row. createViewForState turns that id into a concrete BaseScreen
 * through ScreenFactory and shows it on the shared Display, and a HistoryStack of earlier states
 * serves back navigation. User input arrives through the listener callbacks (onSoftKeyAction,
 * onOptionSelected, onTextEntered, onCommand, onCancel), which update OviModel and then either
 * navigate at once or set pendingState and start a model request. The model's completion callbacks
 * later open that screen through showPendingState, while its failure callbacks clear pendingState
 * and raise an alert. Startup shows a logo, runs a delayed config check and then logs in or opens
 * the entry screen; files handed over from outside switch the controller into localMode.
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

import unnamed.ActionForm;
import unnamed.AlertScreen2;
import unnamed.BaseScreen;
import unnamed.ConfigFetcher;
import unnamed.ConfirmAlert;
import unnamed.ScreenState;
import unnamed.ErrorAlert;
import unnamed.CaptchaForm;
import unnamed.HistoryStack;
import unnamed.ImageScreen;
import unnamed.ItemListener;
import unnamed.ImageListCanvas;
import unnamed.ListMenu;
import unnamed.LoadingSpinner;
import unnamed.Log;
import unnamed.MediaTypes;
import unnamed.MenuActions;
import unnamed.MenuCanvas;
import unnamed.MessageBox;
import unnamed.OptionListScreen;
import unnamed.AlertListener;
import unnamed.ScreenFactory;
import unnamed.SelectableImageScreen;
import unnamed.ShareConfigParser;
import unnamed.PasswordBox;
import unnamed.SplashCanvas;
import unnamed.StringTable;
import unnamed.Strings;
import unnamed.TextInputForm;
import unnamed.TimedErrorAlert;
import unnamed.TimedInfoAlert;
import unnamed.WideForm;

/**
 * Serves as item listener and alert listener for the screens it builds, so the id in currentState
 * alone decides how a given callback index or command is read.
 */
public final class ShareController
    implements ItemListener, AlertListener
{

    /**
     * The model must exist before the logo view, because createLogoView(true) calls
     * model.loadImages. BaseScreen.register(this) runs before any screen is built. The config
     * check is only scheduled, 200 ms later, so the logo is already displayed when that check
     * runs.
     */
    public ShareController(Display display, OviBase midlet)
        throws IOException
    {
        viewHistory = new HistoryStack();
        currentState = null;
        pendingState = null;
        updateForced = false;
        finishAfterUpload = false;
        localMode = false;
        lastNavigationKey = 0;
        activeInputForm = null;
        configLoaded = false;
        viewReady = false;
        uploadFromMainMenu = false;
        fileLimitErrorPending = false;
        fileSizeErrorPending = false;
        commentsChanged = false;
        optionsMenuOpen = false;
        refreshPending = false;
        returnToMainListener = new ResetCallback(this);
        this.display = display;
        this.midlet = midlet;
        model = new OviModel(this, this, midlet);
        BaseScreen.register(this);
        replaceView(createLogoView(true));
        scheduleConfigCheck(200L);
    }

    /**
     * Each call creates a new Timer that runs a RefreshTask bound to this controller once, after
     * delay milliseconds. The constructor calls it with 200 ms, and onCommand calls it with 10000
     * ms when it retries a config load that did not complete.
     */
    private void scheduleConfigCheck(long delay)
    {
        (new Timer()).schedule(new RefreshTask(this), delay);
    }

    /**
     * Rebuilds the UI once config is known. With stored credentials it shows the logo, sets
     * pendingState to state 0 and submits the login, so that a later callback can open that screen
     * through showPendingState. Without credentials it opens entry state 5 with no history and
     * then shows at most one deferred file error, clearing that error's flag so it appears only
     * once.
     */
    private void restartView()
    {
        Log.trace();
        replaceView(createLogoView(true));
        if(model.hasCredentials())
        {
            pendingState = new ScreenState(0);
            model.submitLogin();
        } else
        {
            createViewForState(new ScreenState(5), false);
            // The file-count error wins over the size error when both flags are set. The same
            // check appears in onChannelsReceived and onResumeStart, because files may be handed
            // over before any view can show an alert.
            if(fileLimitErrorPending)
            {
                showFileLimitError();
                fileLimitErrorPending = false;
            } else
            if(fileSizeErrorPending)
            {
                showFileTooBigError();
                fileSizeErrorPending = false;
            }
        }
        // With viewReady true, onTaskAdded calls the visible show() rather than showQuietly() on a
        // MenuActions view.
        viewReady = true;
        Log.trace();
    }

    /**
     * Declines to put an Alert on top of another Alert. In every other case the displayable is
     * set. The return value tells callers whether it appeared; onConnectionFailed uses it to undo
     * its upload-error flag when its confirmation could not be shown.
     */
    private boolean setScreen(Displayable displayable)
    {
        if(!(displayable instanceof Alert) || !(display.getCurrent() instanceof Alert))
        {
            display.setCurrent(displayable);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * The new view goes on screen before the old one is released, so the Display is never left on
     * a released screen. A MenuActions view has hide() called on it before it is swapped out.
     * currentView always ends up as the view passed in.
     */
    private void replaceView(BaseScreen view)
    {
        if(currentView != null)
        {
            if(currentView instanceof MenuActions)
                ((MenuActions)currentView).hide();
            setScreen((Displayable)view);
            currentView.release();
            currentView = null;
        } else
        {
            setScreen((Displayable)view);
        }
        currentView = view;
    }

    /**
     * Builds the screen for the state's id, using its selected row as the cursor, and shows it
     * through replaceView. Only after that does it push the outgoing currentState onto the
     * history, when pushHistory is set, and install the new state as current. Clearing
     * refreshPending and optionsMenuOpen drops any refresh that was deferred while an options menu
     * was open, since the rebuilt view has none open.
     */
    private void createViewForState(ScreenState state, boolean pushHistory)
    {
        refreshPending = false;
        optionsMenuOpen = false;
        viewReady = true;
        int viewType = state.getStateId();
        int index = state.getSelectedIndex();
        BaseScreen view = null;
        // Entry list for state 5. onSoftKeyAction maps its rows 0, 1 and 2 to states 7, 20 and 19.
        if(viewType == 5)
            view = ScreenFactory.create(new String[] {
                StringTable.get(134), StringTable.get(38), StringTable.get(84)
            }, this, index, new String[] {
                EMPTY, StringTable.get(183), StringTable.get(177)
            });
        else
        if(viewType == 6)
        {
            // Sign-up form for state 6. Rows 0 to 3 show the username, masked password, e-mail and
            // captcha text, and row 4 is the submit row. The final argument is the negation of
            // canSignUp, which is the same test onSoftKeyAction applies before calling
            // model.signUp. getAvatar supplies the captcha image stored by showCaptcha.
            ListMenu list = ScreenFactory.create(new String[] {
                StringTable.get(158), StringTable.get(107), StringTable.get(54), StringTable.get(122), StringTable.get(136)
            }, new String[] {
                model.getUsername(), model.getMaskedPassword(), model.getSignupEmail(), model.getSignupCaptcha(), EMPTY
            }, this, model.headerImage, model.footerImage, 4, model.getAvatar(), 4, new String[] {
                EMPTY, StringTable.get(183), StringTable.get(173)
            }, index, !model.canSignUp());
            list.setTextLogo(StringTable.get(34));
            view = list;
        } else
        if(viewType == 7)
        {
            // Login form for state 7. Rows 0 and 1 open the username and password inputs, and row
            // 2 calls model.login only when hasLoginInfo is true; the final argument carries the
            // negation of that same test.
            ListMenu list = ScreenFactory.create(new String[] {
                StringTable.get(158), StringTable.get(107), StringTable.get(128)
            }, new String[] {
                model.getUsername(), model.getMaskedPassword(), EMPTY
            }, this, model.headerImage, model.footerImage, 2, new String[] {
                EMPTY, StringTable.get(183), StringTable.get(173)
            }, index, !model.hasLoginInfo());
            list.setTextLogo(StringTable.get(130));
            view = list;
        } else
        if(viewType == 0)
            view = ScreenFactory.create(new String[] {
                StringTable.get(147), StringTable.get(94), StringTable.get(90), StringTable.get(92), model.getOutboxCount() != 0 ? StringTable.get(103, new String[] {
                    (new StringBuffer()).append("").append(model.getOutboxCount()).toString()
                }) : StringTable.get(100), model.getDraftCountValue() != 0 ? StringTable.get(49, new String[] {
                    (new StringBuffer()).append("").append(model.getDraftCountValue()).toString()
                }) : StringTable.get(47), StringTable.get(71)
            }, this, new String[] {
                StringTable.get(40), StringTable.get(68), StringTable.get(181), StringTable.get(135)
            }, this, index, new String[] {
                StringTable.get(180), StringTable.get(183), StringTable.get(177)
            });
        else
        if(viewType == 18)
        {
            // File-type picker for state 18. The left soft key label is present only while
            // hasUploadFiles is true. Rows 0, 1 and 2 select file types 0, 2 and 1 in
            // onSoftKeyAction and open states 26, 25 and 24 in onSwitchView; fileTypeForState maps
            // those states back to the same types.
            ListMenu list = ScreenFactory.create(new String[] {
                StringTable.get(74), StringTable.get(162), StringTable.get(8)
            }, this, index, new String[] {
                model.hasUploadFiles() ? StringTable.get(175) : EMPTY, StringTable.get(183), StringTable.get(173)
            });
            list.setTextLogo(StringTable.get(146));
            view = list;
        } else
        if(viewType == 8)
        {
            // currentState still refers to the outgoing screen (or to this same state on a
            // rebuild), because it is only replaced at the end of this method. The repeatable flag
            // is therefore set on that state.
            currentState.setRepeatable(true);
            String feedRows[] = model.getSelectedItemNames();
            // The cursor is clamped into the row range. For example, index 5 with 3 rows becomes
            // 2, and an empty list gives max(0, -1) = 0.
            ListMenu list = ScreenFactory.create(feedRows, model.getEmptyNames(), this, Math.max(0, Math.min(index, feedRows.length - 1)), model.getFeedRows(), model.getFeedImages());
            list.setTextLogo(StringTable.get(152));
            view = list;
        } else
        if(viewType == 24)
            view = createSelectionView(index, 7);
        else
        if(viewType == 25)
            view = createSelectionView(index, 161);
        else
        if(viewType == 26)
            view = createSelectionView(index, 73);
        else
        if(viewType == 12)
        {
            // Called before the selected images and the upload summary are read, so both are taken
            // after that check.
            model.checkSelectedFiles();
            // In localMode the summary menu always starts on row 2. The image view keeps the raw
            // index, and its left and middle soft keys are blank.
            if(localMode)
            {
                Image selectedImages[] = model.getSelectedFileImages();
                ListMenu selectionMenu = ScreenFactory.create(new String[] {
                    StringTable.get(12), StringTable.get(45), StringTable.get(153)
                }, model.getUploadSummary(), this, model.headerImage, model.footerImage, 2, new String[][] {
                    (new String[] {
                        EMPTY, StringTable.get(183), StringTable.get(173)
                    }), (new String[] {
                        EMPTY, StringTable.get(176), StringTable.get(173)
                    }), (new String[] {
                        EMPTY, StringTable.get(183), StringTable.get(173)
                    })
                }, 2, (new Image[] {
                    model.isChannelAvailable() ? model.avatarImage : null, null, null
                }), !model.hasUploadFiles(), true);
                BaseScreen imageView = ScreenFactory.create(selectedImages, (new String[] {
                    EMPTY, EMPTY, !localMode ? StringTable.get(174) : StringTable.get(173)
                }), this, model.getSelectedFileCount() != 1 ? StringTable.get(154, new String[] {
                    (new StringBuffer()).append("").append(model.getSelectedFileCount()).toString()
                }) : StringTable.get(145), null, this, selectionMenu, index, StringTable.get(110));
                selectionMenu.setSkipButtonLine(true);
                imageView.setOverlayVisible(false);
                view = (ImageListCanvas)imageView;
            } else
            {
                // Outside localMode an index of 10000 or more encodes a menu row as index minus
                // 10000. For example, navigateTo(12, 10002) from the upload flow puts the cursor
                // on row 2, and any smaller index opens on row 1. onSoftKeyAction reads the
                // actions of this menu as 10000, 10001 and 10002.
                ListMenu selectionMenu = ScreenFactory.create(new String[] {
                    StringTable.get(12), StringTable.get(45), StringTable.get(153)
                }, model.getUploadSummary(), this, model.headerImage, model.footerImage, 2, new String[][] {
                    (new String[] {
                        EMPTY, StringTable.get(183), !localMode ? StringTable.get(174) : StringTable.get(173)
                    }), (new String[] {
                        EMPTY, StringTable.get(176), !localMode ? StringTable.get(174) : StringTable.get(173)
                    }), (new String[] {
                        EMPTY, StringTable.get(183), !localMode ? StringTable.get(174) : StringTable.get(173)
                    })
                }, index < 10000 ? 1 : index - 10000, (new Image[] {
                    model.isChannelAvailable() ? model.avatarImage : null, null, null
                }), !model.hasUploadFiles(), true);
                Image previewImages[] = model.getSelectedFileImages();
                // The image view's options list has one entry when there are no preview images and
                // a second entry once there is at least one. onOptionSelected reads option 0 as
                // "add more files" and option 1 as removal of the selected file.
                BaseScreen imageView = ScreenFactory.create(previewImages, (new String[] {
                    StringTable.get(180), StringTable.get(176), !localMode ? StringTable.get(174) : StringTable.get(173)
                }), this, model.getSelectedFileCount() != 1 ? StringTable.get(154, new String[] {
                    (new StringBuffer()).append("").append(model.getSelectedFileCount()).toString()
                }) : StringTable.get(145), previewImages.length <= 0 ? new String[] {
                    StringTable.get(6)
                } : new String[] {
                    StringTable.get(6), StringTable.get(117)
                }, this, selectionMenu, index, StringTable.get(110));
                view = imageView;
            }
        } else
        if(viewType == 1)
        {
            // An index past the end selects the last channel. Selecting a channel stores it in the
            // model and goes back one screen, and the option of this list resubmits the login
            // unless an upload is running.
            String channels[] = model.getChannelNames();
            ListMenu channelMenu = ScreenFactory.create(channels, this, new String[] {
                StringTable.get(116)
            }, this, index < channels.length ? index : channels.length - 1, new String[] {
                StringTable.get(180), StringTable.get(183), StringTable.get(173)
            }, model.getChannelImages());
            channelMenu.setTextLogo(StringTable.get(123));
            view = channelMenu;
        } else
        if(viewType == 9)
        {
            // Storage list for state 9. The rows are paired with model.getStorageStatus, and its
            // only option makes onOptionSelected call clearStorage and rebuild.
            ListMenu nativeList = ScreenFactory.create(new String[] {
                StringTable.get(31), StringTable.get(26), StringTable.get(29)
            }, model.getStorageStatus(), this, new String[] {
                StringTable.get(118)
            }, this, 0x1d4c0, new String[] {
                StringTable.get(180), EMPTY, StringTable.get(173)
            });
            nativeList.setTextLogo(StringTable.get(39));
            view = nativeList;
        } else
        if(viewType == 11)
        {
            // Outbox list for state 11, clamped like the other lists. Selecting a row resends that
            // item, and the option removes it.
            String outboxItems[] = model.getOutboxDates();
            ListMenu list = ScreenFactory.create(outboxItems, model.getOutboxStatuses(), this, model.getOutboxLabels(), this, Math.max(Math.min(index, outboxItems.length - 1), 0), model.getOutboxRows(), model.getOutboxImages());
            list.setTextLogo(StringTable.get(102));
            view = list;
        } else
        if(viewType == 10)
        {
            // Draft list for state 10. When there are no drafts, null is passed in place of this
            // for the options listener. Selecting a draft loads it into the upload screen 12, and
            // the option deletes it.
            String drafts[] = model.getDraftTitles();
            ListMenu list = ScreenFactory.create(drafts, model.getDraftCounts(), this, ScreenFactory.create(new String[] {
                StringTable.get(51)
            }, model.getDraftTitles().length, null), drafts.length != 0 ? this : null, Math.max(Math.min(index, drafts.length - 1), 0), ScreenFactory.create(new String[] {
                StringTable.get(180), StringTable.get(176), StringTable.get(173)
            }, drafts.length, (new String[] {
                EMPTY, EMPTY, StringTable.get(173)
            })), model.getDraftImages());
            list.setTextLogo(StringTable.get(48));
            view = list;
        } else
        if(viewType == 3)
        {
            // Media grid for state 3. The left soft key label appears only when getFeedMenu
            // returns non-null; onOptionSelected uses that menu for paging.
            Image feedImages[] = model.loadThumbnailImages();
            String channelItems[] = model.getFeedMenu();
            view = ScreenFactory.create(feedImages, null, null, ScreenFactory.create(new String[] {
                channelItems != null ? StringTable.get(180) : EMPTY, StringTable.get(127), StringTable.get(173)
            }, feedImages.length, new String[] {
                EMPTY, EMPTY, StringTable.get(173)
            }), this, StringTable.get(93), channelItems, Math.max(0, Math.min(index, feedImages.length - 1)), this);
        } else
        if(viewType == 4)
        {
            // Thumbnail grid for state 4. The length of thumbnails sizes the per-item menu and the
            // cursor clamp, and when there are no thumbnails the paging menu is replaced by null.
            Image thumbnails[] = model.loadThumbnailImages();
            view = ScreenFactory.create(model.loadThumbnailImages(), model.getThumbnailOwnerNames(), model.getThumbnailNames(), ScreenFactory.create(model.getChannelMenu(), thumbnails.length), this, StringTable.get(91), thumbnails.length <= 0 ? null : model.getFeedMenuWithNav(), Math.max(0, Math.min(index, thumbnails.length - 1)), this);
        } else
        if(viewType == 13)
        {
            // lastNavigationKey is reset for every newly built full-size view. A cancel issued
            // right after the build therefore finds no up or down key to replay in onCancel.
            lastNavigationKey = 0;
            ScreenState top = viewHistory.peek();
            // The extra labels and the options list appear only when the image came from thumbnail
            // state 4. That is true either because this is a rebuild of 13 with state 4
            // underneath, or because 4 is on top of the history. The same test gates the select
            // key in onSoftKeyAction.
            boolean isThumbnail = (currentState != null && currentState.getStateId() == 4) || (top != null && top.getStateId() == 4);
            String title = model.getActiveMediaTitle();
            view = ScreenFactory.create(model.loadFullsizeImage(), new String[] {
                isThumbnail ? StringTable.get(180) : EMPTY, isThumbnail ? StringTable.get(16) : EMPTY, StringTable.get(173)
            }, this, title != null ? title : model.getActiveMediaId(), isThumbnail ? new String[] {
                StringTable.get(5)
            } : null, this);
        } else
        if(viewType == 14)
        {
            // State 14 shows the same full-size image, always with the left label and options
            // list. The title falls back to the media id when no title is set.
            String title = model.getActiveMediaTitle();
            view = ScreenFactory.create(model.loadFullsizeImage(), (new String[] {
                StringTable.get(180), EMPTY, StringTable.get(173)
            }), this, title != null ? title : model.getActiveMediaId(), (new String[] {
                StringTable.get(5)
            }), this);
        } else
        if(viewType == 2)
            view = ScreenFactory.create(model.getFeedSummaries(), this, index, new String[] {
                EMPTY, model.getFeedCount() > 0 ? StringTable.get(183) : EMPTY, StringTable.get(173)
            }, StringTable.get(89), model.getFeedThumbnails(), 1, true);
        else
        if(viewType == 15)
        {
            // Comment list for state 15, wrapped in a header screen that shows the thumbnail, the
            // title (or media id) and the channel. setEmptyText supplies the text displayed when
            // there are no comments.
            String titles[] = model.getFeedTitles();
            OptionListScreen list = ScreenFactory.create(titles, this, model.getFeedRowsForGroups(), this, Math.min(index, titles.length - 1), ScreenFactory.create(new String[] {
                StringTable.get(180), EMPTY, StringTable.get(173)
            }, titles.length, (new String[] {
                StringTable.get(180), EMPTY, StringTable.get(173)
            })));
            list.setEmptyText(StringTable.get(57));
            String title = model.getActiveMediaTitle();
            view = ScreenFactory.create(StringTable.get(163), model.loadThumbnailImage(), new String[] {
                title != null ? title : model.getActiveMediaId(), model.getActiveMediaChannel()
            }, this, this, list);
        } else
        if(viewType == 16)
        {
            String titles[] = model.getFeedTitles();
            // State 16 decodes an index of 10000 or more as index minus 10000, like state 12,
            // before clamping it to the last title.
            OptionListScreen list = ScreenFactory.create(titles, this, model.getFeedRowsForGroups(), this, Math.min(index < 10000 ? index : index - 10000, titles.length - 1), ScreenFactory.create(new String[] {
                StringTable.get(180), StringTable.get(127), StringTable.get(173)
            }, titles.length, (new String[] {
                StringTable.get(180), StringTable.get(127), StringTable.get(173)
            })));
            list.setEmptyText(StringTable.get(57));
            String title = model.getActiveMediaTitle();
            view = ScreenFactory.create(StringTable.get(163), model.loadThumbnailImage(), new String[] {
                title != null ? title : model.getActiveMediaId(), model.getActiveMediaChannel()
            }, this, this, list);
        } else
        if(viewType == 19)
        {
            // Single-row text screen for state 19 with the highlight suppressed; a select key
            // opens state 27.
            OptionListScreen list = ScreenFactory.create(new String[] {
                StringTable.get(82)
            }, this, 0, (new String[] {
                EMPTY, StringTable.get(72), StringTable.get(173)
            }), StringTable.get(83), null);
            list.setHighlightSuppressed(true);
            view = list;
        } else
        if(viewType == 20)
        {
            // Agreement screen for state 20. The row 2 icon is cancelImage while the user has
            // agreed and okImage while not. The action row 3 is disabled until agreement, and
            // onSoftKeyAction swaps the same icon and flag in place without a rebuild.
            ListMenu list = ScreenFactory.create(new String[] {
                StringTable.get(115), StringTable.get(114), StringTable.get(1), StringTable.get(113)
            }, this, model.headerImage, model.footerImage, 3, index, ScreenFactory.create(new String[] {
                EMPTY, StringTable.get(183), StringTable.get(173)
            }, 4), (new Image[] {
                null, null, model.isUserAgreed() ? model.cancelImage : model.okImage, null
            }), 2, !model.isUserAgreed());
            list.setTextLogo(StringTable.get(138));
            view = list;
        } else
        if(viewType == 21)
        {
            // States 21 and 22 both display model.getTerms() with selection hidden and only the
            // right soft key; they differ only in title. onSoftKeyAction reaches them through
            // pendingState after refreshAccount or sendAllUploads.
            MenuCanvas canvas = ScreenFactory.createMenuCanvas(new String[] {
                model.getTerms()
            }, this, 0, (new String[] {
                EMPTY, EMPTY, StringTable.get(173)
            }), StringTable.get(126), null);
            canvas.hideSelection(true);
            view = canvas;
        } else
        if(viewType == 22)
        {
            MenuCanvas canvas = ScreenFactory.createMenuCanvas(new String[] {
                model.getTerms()
            }, this, 0, (new String[] {
                EMPTY, EMPTY, StringTable.get(173)
            }), StringTable.get(112), null);
            canvas.hideSelection(true);
            view = canvas;
        } else
        if(viewType == 23)
        {
            // About screen for state 23. The MIDlet-Version application property is formatted into
            // string 0.
            OptionListScreen list = ScreenFactory.create(new String[] {
                StringTable.get(0, new String[] {
                    (new StringBuffer()).append("").append(midlet.getAppProperty("MIDlet-Version")).toString()
                })
            }, this, 0, (new String[] {
                EMPTY, EMPTY, StringTable.get(173)
            }), model.versionImage, null);
            list.setHighlightSuppressed(true);
            view = list;
        } else
        if(viewType == 27)
        {
            // Eleven-row list for state 27. Selecting row n opens state 28 with n as its index.
            ListMenu list = ScreenFactory.create(new String[] {
                StringTable.get(37), StringTable.get(133), StringTable.get(11), StringTable.get(25), StringTable.get(150), StringTable.get(169), StringTable.get(166), StringTable.get(15), StringTable.get(172), StringTable.get(80), 
                StringTable.get(77)
            }, this, index, new String[] {
                EMPTY, StringTable.get(183), StringTable.get(173)
            });
            list.setTextLogo(StringTable.get(70));
            view = list;
        } else
        if(viewType == 28)
        {
            String dialogTitle = EMPTY;
            String dialogMessage = EMPTY;
            // Maps the index from state 27 (0 to 10) to a title and message pair. Any other index
            // leaves both strings empty.
            switch(index)
            {
            case 0:
                dialogTitle = StringTable.get(36);
                dialogMessage = StringTable.get(35);
                break;

            case 1:
                dialogTitle = StringTable.get(132);
                dialogMessage = StringTable.get(131);
                break;

            case 2:
                dialogTitle = StringTable.get(10);
                dialogMessage = StringTable.get(9);
                break;

            case 3:
                dialogTitle = StringTable.get(24);
                dialogMessage = StringTable.get(23);
                break;

            case 4:
                dialogTitle = StringTable.get(149);
                dialogMessage = StringTable.get(148);
                break;

            case 5:
                dialogTitle = StringTable.get(168);
                dialogMessage = StringTable.get(167);
                break;

            case 6:
                dialogTitle = StringTable.get(166);
                dialogMessage = StringTable.get(165);
                break;

            case 7:
                dialogTitle = StringTable.get(14);
                dialogMessage = StringTable.get(13);
                break;

            case 8:
                dialogTitle = StringTable.get(171);
                dialogMessage = StringTable.get(170);
                break;

            case 9:
                dialogTitle = StringTable.get(79);
                dialogMessage = StringTable.get(78);
                break;

            case 10:
                dialogTitle = StringTable.get(76);
                dialogMessage = StringTable.get(75);
                break;
            }
            OptionListScreen list = ScreenFactory.create(new String[] {
                dialogMessage
            }, this, 0, (new String[] {
                EMPTY, EMPTY, StringTable.get(173)
            }), dialogTitle, null);
            list.setHighlightSuppressed(true);
            view = list;
        }
        // The history push must follow replaceView and precede the assignment, because it has to
        // record the state being left and not the one being entered.
        replaceView(view);
        if(pushHistory)
            viewHistory.push(currentState);
        currentState = state;
    }

    /**
     * Pushes the current state and opens stateId with the given starting row.
     */
    private void navigateTo(int stateId, int selectedIndex)
    {
        createViewForState(new ScreenState(stateId, selectedIndex), true);
    }

    /**
     * The third parameter is ignored; the state is opened without touching the history.
     */
    private void goToStateNoHistory(int stateId, int selectedIndex, boolean unused)
    {
        createViewForState(new ScreenState(stateId, selectedIndex), false);
    }

    private void navigateTo(int stateId)
    {
        createViewForState(new ScreenState(stateId), true);
    }

    /**
     * Common completion step for model callbacks. When a request had set pendingState, that screen
     * is opened with history and the pending slot is cleared. Otherwise the current screen is
     * rebuilt in place so it reflects the updated model.
     */
    private void showPendingState()
    {
        if(pendingState != null)
        {
            createViewForState(pendingState, true);
            pendingState = null;
        } else
        {
            refreshCurrentView();
        }
    }

    /**
     * Rebuilds the current state without history, taking the row from the live view so the cursor
     * stays where the user left it. For state 4, or when no view exists, the stored index is used
     * instead.
     */
    private void refreshCurrentView()
    {
        if(currentView != null && currentState.getStateId() != 4)
            goToStateNoHistory(currentState.getStateId(), currentView.getSelectedIndex(), false);
        else
            goToStateNoHistory(currentState.getStateId(), currentState.getSelectedIndex(), false);
    }

    /**
     * Pops one state and rebuilds it without pushing; an empty history makes this a no-op.
     */
    private void goBack()
    {
        Log.trace();
        if(!viewHistory.isEmpty())
        {
            ScreenState state = viewHistory.pop();
            state.setSelectedIndex(state.getSelectedIndex());
            // Returning to list 16 after a comment was posted from state 14 resets its cursor to 0
            // and reloads the channel media, so the list picks up the new comment.
            if(state.getStateId() == 16 && commentsChanged)
            {
                state.setSelectedIndex(0);
                createViewForState(state, false);
                model.loadChannelMedia();
            } else
            {
                createViewForState(state, false);
            }
        }
        Log.trace();
    }

    /**
     * Called when the application stops; drops the model cache.
     */
    public final void onStop()
    {
        model.clearCache();
    }

    /**
     * Shows the bundled logo image. The constructor and restartView pass true to also load the
     * model images; the network retry in onCommand passes false because the images are already
     * loaded.
     */
    private BaseScreen createLogoView(boolean loadImages)
    {
        Log.trace();
        ImageScreen logoDialog = new ImageScreen(null, "/ovi_logo.png", null, null, null, null, -1.0, 1.61803398874989);
        if(loadImages)
            model.loadImages();
        Log.trace();
        return logoDialog;
    }

    /**
     * Builds the file-picker grid used by states 24, 25 and 26, with the gallery images, names,
     * selected-row labels and markers. messageKey picks the title: 7, 161 and 73 respectively.
     */
    private BaseScreen createSelectionView(int initialIndex, int messageKey)
    {
        Image grid[] = model.getGalleryImages();
        String names[] = model.getGalleryNames();
        String rows[][] = model.getSelectedRows();
        String label = StringTable.get(messageKey);
        Image selectedImages[] = model.getGalleryMarkers();
        return new SelectableImageScreen(label, grid, names, null, rows, this, null, null, initialIndex, null, null, null, null, selectedImages);
    }

    /**
     * Runs when the model queues work. A MenuActions view gets show() or showQuietly() only while
     * the model is busy; the quiet form is used while viewReady is false, that is, after a request
     * the user started from a form.
     */
    public final void onTaskAdded()
    {
        if(currentView instanceof MenuActions && model.isBusy())
        {
            if(!viewReady)
                ((MenuActions)currentView).showQuietly();
            else
                ((MenuActions)currentView).show();
        }
    }

    /**
     * Handles a lost connection. A pending screen other than the post-login state 0 is dropped,
     * and a media grid (3 or 4) is left by going back.
     */
    public final void onConnectionFailed()
    {
        if(pendingState != null && pendingState.getStateId() != 0)
            pendingState = null;
        if(currentState != null && (currentState.getStateId() == 3 || currentState.getStateId() == 4))
            goBack();
        // With items in the outbox the session is paused and the failure is escalated in two
        // stages. The first failure sets the upload-error flag and asks for confirmation; a second
        // failure while that flag is set clears it, marks the outbox failed and shows a plain
        // alert.
        if(model.getOutboxCount() > 0)
        {
            model.pauseSession();
            if(model.isUploadError())
            {
                model.setUploadError(false);
                model.setOutboxStatus(false);
                setScreen((new AlertScreen2(StringTable.get(144), this)).getAlert());
            } else
            {
                model.setUploadError(true);
                // If another Alert is already showing, the confirmation cannot appear. The flags
                // are then rolled back so that no unanswered upload-error prompt remains for
                // onCommand to handle.
                if(!setScreen((new ConfirmAlert(StringTable.get(143), this)).getDisplayable()))
                {
                    model.setUploadError(false);
                    model.setOutboxStatus(false);
                    return;
                }
            }
            return;
        }
        // Without pending uploads, the network-error flag routes the answer to this confirmation
        // into the first branch of onCommand or onDismissed.
        model.setNetworkError(true);
        if(currentView != null && (currentView instanceof MenuActions))
            ((MenuActions)currentView).hide();
        setScreen((new ConfirmAlert(StringTable.get(125), this)).getDisplayable());
    }

    /**
     * A timed-out request abandons its pending screen and shows error string 96.
     */
    public final void onRequestTimedOut()
    {
        pendingState = null;
        Displayable msg = (new ErrorAlert(96, this)).getDisplayable();
        setScreen(msg);
    }

    public final void onCaptchaReceived(String captchaId, String captchaUrl)
    {
        model.setCaptchaValues(captchaId, captchaUrl);
    }

    public final void showMessage(String title)
    {
        Displayable msg = (new ErrorAlert(title, this)).getDisplayable();
        setScreen(msg);
    }

    /**
     * Stores the captcha image where the sign-up form reads it. When the form is already showing
     * it is rebuilt in place; otherwise it is opened with history.
     */
    public final void showCaptcha(Image image)
    {
        model.setAvatar(image);
        if(currentState.getStateId() == 6)
        {
            refreshCurrentView();
        } else
        {
            navigateTo(6);
            return;
        }
    }

    public final void showCaptchaError()
    {
        Displayable msg = (new ErrorAlert(67, this)).getDisplayable();
        setScreen(msg);
    }

    /**
     * Completion of a channel load. When pendingState is state 0 (login), the outbox and drafts
     * queues are reloaded and both currentState and history are cleared, so the main menu becomes
     * the root screen. In localMode the upload screen 12 is opened instead.
     */
    public final void onChannelsReceived(Vector channels)
    {
        model.setChannels(channels);
        if(pendingState != null)
        {
            int returnState = pendingState.getStateId();
            if(returnState == 0)
            {
                model.reloadQueues();
                currentState = null;
                viewHistory.clear();
                if(localMode)
                    pendingState = new ScreenState(12);
            }
        } else
        if(currentState != null && currentState.getStateId() == 1)
            currentState.setSelectedIndex(0);
        showPendingState();
        // Deferred file errors are shown over the new screen, with at most one shown, as in
        // restartView.
        if(fileLimitErrorPending)
        {
            showFileLimitError();
            fileLimitErrorPending = false;
        } else
        if(fileSizeErrorPending)
        {
            showFileTooBigError();
            fileSizeErrorPending = false;
        }
    }

    /**
     * pendingState is dereferenced without a check, so it must be set when this runs. A failed
     * login clears the token. If no real screen has been shown yet (no current state, or the
     * update state -1), the app restarts at entry state 5 with an empty history instead of showing
     * the message.
     */
    public final void onChannelsFailed(String message)
    {
        if(pendingState.getStateId() == 0)
        {
            model.clearToken();
            pendingState = null;
            if(currentState == null || currentState.getStateId() == -1)
            {
                currentState = null;
                viewHistory.clear();
                pendingState = null;
                navigateTo(5);
                return;
            }
        }
        Displayable msg = (new ErrorAlert(message, this)).getDisplayable();
        setScreen(msg);
    }

    /**
     * On success the returned name is stored through setLastGroupName and a success alert is
     * shown. When the comment was posted from state 14, commentsChanged makes the next goBack into
     * list 16 reload it.
     */
    public final void onCommentPosted(boolean success, String result)
    {
        Log.trace();
        if(!success)
        {
            Displayable errorAlert = (new ErrorAlert(4, this)).getDisplayable();
            setScreen(errorAlert);
        } else
        {
            if(currentState != null && currentState.getStateId() == 14)
                commentsChanged = true;
            AlertScreen2 successMsg = new AlertScreen2(StringTable.get(3), this);
            model.setLastGroupName(result);
            setScreen(successMsg.getAlert());
        }
        Log.trace();
    }

    /**
     * Clears the sign-up form in the model before showing alert 41.
     */
    public final void reportSignUpError()
    {
        model.resetSignUpForm();
        Displayable confirm = (new AlertScreen2(41, this)).getAlert();
        setScreen(confirm);
    }

    public final void onUnexpectedResponse()
    {
        Displayable msg = (new ErrorAlert(42, this)).getDisplayable();
        setScreen(msg);
    }

    /**
     * commentsChanged is cleared because the comments are being replaced. The screen advances only
     * when setFeedItems reports true.
     */
    public final void showComments(Vector items)
    {
        Log.trace();
        commentsChanged = false;
        if(model.setFeedItems(items))
            showPendingState();
        Log.trace();
    }

    public final void showError(String message)
    {
        pendingState = null;
        Displayable msg = (new ErrorAlert(message, this)).getDisplayable();
        setScreen(msg);
    }

    /**
     * Advances to the pending screen only when setThumbnails reports true.
     */
    public final void onMediaList(StringTable fields)
    {
        Log.trace();
        if(model.setThumbnails(fields))
            showPendingState();
        Log.trace();
    }

    public final void onSignUpFailed(String reason)
    {
        pendingState = null;
        Displayable msg = (new ErrorAlert(reason, this)).getDisplayable();
        setScreen(msg);
    }

    /**
     * After the thumbnails are committed and shown, the cache size is set to one more than the
     * count when more than one was saved; for example, 5 saved gives a size of 6, while 0 or 1
     * leave it unchanged.
     */
    public final void onThumbnailsSaved(int totalCount)
    {
        (new StringBuffer()).append("=> OviController.allMediaFilesSaved, count ").append(totalCount).toString();
        Log.trace();
        model.commitThumbnails();
        showPendingState();
        if(totalCount > 1)
            model.setCacheSize(totalCount + 1);
        Log.trace();
    }

    public final void onThumbnailsFailed()
    {
        pendingState = null;
        // The alert is tied to an EmptyListCallback instead of this controller, so its dismissal
        // is handled there.
        Displayable msg = (new ErrorAlert(67, new EmptyListCallback(this))).getDisplayable();
        setScreen(msg);
    }

    /**
     * On success the token is stored and the login step is resubmitted with pendingState at state
     * 0, so the channel callback can make the main menu the root.
     */
    public final void onLoginResult(boolean success, String message, String username)
    {
        if(success)
        {
            pendingState = new ScreenState(0);
            model.setUsername(username, false);
            model.setAuthToken(message);
            model.submitLogin();
            return;
        }
        Displayable msg = (new ErrorAlert(message, this)).getDisplayable();
        setScreen(msg);
    }

    /**
     * The username and password are read first and written back after clearLoginFields, so only
     * the other sign-up fields are wiped. signupSuccess then makes onDismissed log in with these
     * credentials.
     */
    public final void onSignedUp()
    {
        String username = model.getUsername();
        String password = model.getPassword();
        model.setSignupSuccess(true);
        model.clearLoginFields();
        model.setUsername(username, false);
        model.setPassword(password, false);
        Displayable msg = (new AlertScreen2(StringTable.get(137), this)).getAlert();
        setScreen(msg);
    }

    public final void onSignUpFailed(String message, int errorCode)
    {
        onSignUpFailed(message, errorCode, null, null);
    }

    /**
     * Marks a sign-up service error, stores a new captcha when both parts came back, and moves the
     * form cursor to the row tied to the error code. Codes 66, 77 and 106 go to row 2, 150 to row
     * 1, 152 to row 3, and any other code to row 0. The form is then rebuilt without history and
     * the error is shown over it.
     */
    public final void onSignUpFailed(String message, int errorCode, String captchaId, String captchaUrl)
    {
        (new StringBuffer()).append("=> OviController.signUpFailed - error code: ").append(errorCode).toString();
        Log.trace();
        model.setSignupServiceError(true);
        if(captchaId != null && captchaUrl != null)
            model.setCaptcha(captchaId, captchaUrl);
        switch(errorCode)
        {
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
        goToStateNoHistory(currentState.getStateId(), currentState.getSelectedIndex(), false);
        setScreen((new ErrorAlert(message, this)).getDisplayable());
        Log.trace();
    }

    public final void onLegalText(String text)
    {
        model.setTerms(text);
        showPendingState();
    }

    public final void onLegalTextFailed()
    {
        pendingState = null;
        Displayable msg = (new ErrorAlert(67, this)).getDisplayable();
        setScreen(msg);
    }

    /**
     * Stops outstanding model requests and rebuilds the current screen in place.
     */
    public final void onRefresh()
    {
        Log.trace();
        model.stopRequests();
        if(currentView instanceof MenuActions)
            ((MenuActions)currentView).hide();
        refreshCurrentView();
        Log.trace();
    }

    /**
     * Handles the end of an upload. On success setOutboxStatus(true) reports whether everything
     * has been sent.
     */
    public final void onUploadComplete(boolean success)
    {
        (new StringBuffer()).append("=> OviController.uploadComplete - success[").append(success).append("] ").toString();
        Log.trace();
        if(currentView instanceof MenuActions)
            ((MenuActions)currentView).hide();
        if(success)
        {
            boolean allSent = model.setOutboxStatus(true);
            int viewType = currentState.getStateId();
            boolean alertShown = display != null && display.getCurrent() instanceof Alert;
            // While more items remain and the user is on the main menu or the outbox, the view is
            // refreshed to show progress. If an options menu is open, the refresh is deferred
            // through refreshPending until onOptionsClosed, so the menu is not torn down.
            if(!finishAfterUpload && (viewType == 0 || viewType == 11) && !alertShown && !allSent)
            {
                if(optionsMenuOpen)
                {
                    refreshPending = true;
                } else
                {
                    refreshPending = false;
                    showPendingState();
                }
            }
            if(allSent)
            {
                if(finishAfterUpload)
                {
                    exitApp();
                    return;
                }
                setScreen((new AlertScreen2(StringTable.get(142), this)).getAlert());
            }
        } else
        if(model.isUploadError())
        {
            model.setOutboxStatus(false);
            model.setUploadError(false);
            if(finishAfterUpload)
                exitApp();
            else
                setScreen((new AlertScreen2(StringTable.get(144), this)).getAlert());
        } else
        {
            model.setUploadError(true);
            if(finishAfterUpload)
                exitApp();
            else
                setScreen((new ConfirmAlert(StringTable.get(143), this)).getDisplayable());
        }
        Log.trace();
    }

    /**
     * Asks the model to save its counters.
     */
    public final void flushModel()
    {
        model.saveCounters();
    }

    /**
     * Dispatches a select or soft key on the current screen's row. The work is split by
     * currentState's id, and each case either navigates directly or sets pendingState and starts a
     * model request.
     */
    public final void onSoftKeyAction(int action, int key)
    {
        Log.trace();
        // Input is ignored entirely while a model request is running.
        if(model.isBusy())
            return;
        int viewType = currentState.getStateId();
        (new StringBuffer()).append("<> OviController.selectMenuItem - viewType number: ").append(viewType).toString();
        Log.trace();
        // Action -1 means there is no row. It is accepted only in the full-size states 13 and 14,
        // and in the file list 8 when the key is not select; onCancel relies on this to replay
        // navigation in state 13.
        if(action == -1 && viewType != 13 && viewType != 14 && (viewType != 8 || BaseScreen.isSelectKey(key)))
            return;
        // The row is stored before the branches run, so rebuilds, onTextEntered and
        // onOptionSelected read the row that was acted on.
        currentState.setSelectedIndex(action);
        if(viewType == 5)
        {
            if(!BaseScreen.isSelectKey(key))
                return;
            switch(action)
            {
            case 0:
                navigateTo(7);
                break;

            case 1:
                model.clearLoginFields();
                navigateTo(20);
                break;

            case 2:
                navigateTo(19);
                break;
            }
        } else
        if(viewType == 7)
        {
            if(!BaseScreen.isSelectKey(key))
                return;
            switch(action)
            {
            case 0:
                // The limit argument evaluates to 320 here, while the matching sign-up input uses
                // 15.
                Displayable usernameForm = (new TextInputForm(StringTable.get(64), model.getUsername(), this, Math.max(15, 320))).getDisplayable();
                setScreen(usernameForm);
                break;

            case 1:
                Displayable passwordForm = ((TextInputForm)new PasswordBox(StringTable.get(62), model.getPassword(), this, 15)).getDisplayable();
                setScreen(passwordForm);
                break;

            case 2:
                if(model.hasLoginInfo())
                    model.login();
                break;
            }
        } else
        if(viewType == 6)
        {
            if(!BaseScreen.isSelectKey(key))
                return;
            switch(action)
            {
            case 0:
                Displayable signupUsernameForm = (new TextInputForm(StringTable.get(64), model.getUsername(), this, 15)).getDisplayable();
                setScreen(signupUsernameForm);
                break;

            case 1:
                Displayable signupPasswordForm = ((TextInputForm)new PasswordBox(StringTable.get(62), model.getPassword(), this, 15)).getDisplayable();
                setScreen(signupPasswordForm);
                break;

            case 2:
                Displayable signupEmailForm = ((TextInputForm)new WideForm(StringTable.get(61), model.getSignupEmail(), this, 320)).getDisplayable();
                setScreen(signupEmailForm);
                break;

            case 3:
                TextInputForm captchaForm = new CaptchaForm(StringTable.get(63), model.getSignupCaptcha(), model.getAvatar(), this);
                setScreen(captchaForm.getDisplayable());
                break;

            case 4:
                if(model.canSignUp())
                {
                    // viewReady false makes onTaskAdded use showQuietly for the sign-up request.
                    viewReady = false;
                    model.signUp();
                }
                break;
            }
        } else
        if(viewType == 20)
        {
            if(!BaseScreen.isSelectKey(key))
                return;
            switch(action)
            {
            // Rows 0 and 1 load the text for states 21 and 22 and open them through pendingState;
            // row 3 proceeds only after agreement.
            case 0:
                pendingState = new ScreenState(21);
                model.refreshAccount();
                break;

            case 1:
                pendingState = new ScreenState(22);
                model.sendAllUploads();
                break;

            case 2:
                // The agreement toggle updates the icon and the disabled flag on the live list
                // rather than rebuilding it.
                boolean status = model.toggleUserAgreed();
                ((ListMenu)currentView).setLeftImages(new Image[] {
                    null, null, status ? model.cancelImage : model.okImage, null
                });
                ((ListMenu)currentView).setActionDisabled(!status);
                break;

            case 3:
                if(model.isUserAgreed())
                    model.submitChannels();
                break;
            }
        } else
        if(viewType == 19 && BaseScreen.isSelectKey(key))
            navigateTo(27);
        else
        if(viewType == 27 && BaseScreen.isSelectKey(key))
            navigateTo(28, action);
        else
        if(viewType == 0 && BaseScreen.isSelectKey(key))
        {
            if(!BaseScreen.isSelectKey(key))
                return;
            switch(action)
            {
            case 0:
                // Remembers that the upload flow began from the main menu, so the jump into state
                // 12 later lands on row 2 (index 10002).
                uploadFromMainMenu = true;
                navigateTo(18);
                break;

            case 1:
                // Browsing is refused with alert 151 while an upload runs; the same guard protects
                // rows 2 and 3, logout and the channel option.
                if(model.isUploading())
                {
                    Displayable initMessage = (new AlertScreen2(151, this)).getAlert();
                    setScreen(initMessage);
                    return;
                }
                pendingState = new ScreenState(3);
                model.resetFeedPage();
                model.loadMediaFirstPage();
                break;

            case 2:
                if(model.isUploading())
                {
                    Displayable initMessage = (new AlertScreen2(151, this)).getAlert();
                    setScreen(initMessage);
                    return;
                }
                pendingState = new ScreenState(2);
                model.fetchMemberProfile();
                break;

            case 3:
                if(model.isUploading())
                {
                    Displayable initMessage = (new AlertScreen2(151, this)).getAlert();
                    setScreen(initMessage);
                    return;
                }
                pendingState = new ScreenState(4);
                model.resetFeedPage();
                model.loadMediaFeed();
                break;

            case 4:
                navigateTo(11);
                break;

            case 5:
                navigateTo(10);
                break;

            case 6:
                navigateTo(27);
                break;
            }
        } else
        if(viewType == 8)
        {
            if(BaseScreen.isSelectKey(key))
            {
                // selectFeedItem rejects an item with the size error. When isIndexValid is true
                // the change is applied with the quiet indicator; otherwise the row icons and
                // footer labels are refreshed in place and a false result from toggleFeedItem
                // reports the file limit.
                if(!model.selectFeedItem(action))
                {
                    showFileTooBigError();
                    return;
                }
                Log.trace();
                boolean gotoSelection = model.isIndexValid(action);
                if(gotoSelection)
                    ((MenuActions)currentView).showQuietly();
                boolean ok = model.toggleFeedItem(action);
                if(!gotoSelection)
                {
                    ((ListMenu)currentView).setLeftImages(model.getFeedRows());
                    ((ListMenu)currentView).setFooterLabels(model.getFeedImages());
                    if(!ok)
                    {
                        showFileLimitError();
                        return;
                    }
                }
            } else
            if(model.hasUploadFiles())
                if(uploadFromMainMenu)
                {
                    navigateTo(12, 10002);
                    uploadFromMainMenu = false;
                } else
                {
                    navigateTo(12, 0);
                }
        } else
        if(viewType != 24 && viewType != 25 && viewType != 26)
        {
            if(viewType == 10 && BaseScreen.isSelectKey(key))
            {
                // Opening a draft loads it, selects file type 0 in the model and shows it in
                // upload screen 12.
                model.selectDraft(action);
                model.setItemSelected(0, false);
                navigateTo(12, 0);
            } else
            if(viewType == 11 && BaseScreen.isSelectKey(key))
            {
                // Resends the chosen outbox item and rebuilds the list to show its new state.
                model.resendOutboxItem(action);
                refreshCurrentView();
            } else
            if(viewType == 18)
            {
                Log.trace();
                if(BaseScreen.isSelectKey(key))
                {
                    Log.trace();
                    ((MenuActions)currentView).showQuietly();
                    // Maps picker rows to file types: 0 to 0, 1 to 2, and 2 to 1. Any other row
                    // hides the indicator again.
                    switch(action)
                    {
                    case 0:
                        model.setItemSelected(0, false);
                        break;

                    case 1:
                        model.setItemSelected(2, false);
                        break;

                    case 2:
                        model.setItemSelected(1, false);
                        break;

                    default:
                        ((MenuActions)currentView).hide();
                        break;
                    }
                } else
                if(model.hasUploadFiles())
                    if(uploadFromMainMenu)
                    {
                        navigateTo(12, 10002);
                        uploadFromMainMenu = false;
                    } else
                    {
                        navigateTo(12, 0);
                    }
            } else
            if(viewType == 12 && BaseScreen.isSelectKey(key))
            {
                Log.trace();
                switch(action)
                {
                // The 10000-based actions come from the summary menu of state 12. 10000 opens the
                // channel list at the current channel, 10001 edits the upload title, and 10002
                // submits.
                case 10000: 
                    navigateTo(1, model.getChannelIndex());
                    break;

                case 10001: 
                    activeInputForm = new MessageBox(StringTable.get(60), model.getUploadTitle(), this, 512);
                    setScreen(activeInputForm.getDisplayable());
                    break;

                // Submitting queues the uploads, clears history and makes the main menu the root,
                // then reports the queued size when it is non-zero.
                case 10002: 
                    model.checkSelectedFiles();
                    if(model.hasUploadFiles())
                    {
                        model.submitQueuedUploads();
                        viewHistory.clear();
                        createViewForState(new ScreenState(0), false);
                        String sizeText = null;
                        long queueSize;
                        // Sizes above 0x100000 bytes are shown in whole MiB, and anything else in
                        // whole KiB. For example, 3145728 bytes shows 3 with string 156, and
                        // 524288 bytes shows 512 with string 155; exactly 1 MiB falls into the KiB
                        // branch and shows 1024.
                        if((queueSize = model.getOutboxSize()) != 0L)
                            if(queueSize > 0x100000L)
                                sizeText = StringTable.get(156, new String[] {
                                    (new StringBuffer()).append("").append(String.valueOf(queueSize / 0x100000L)).toString()
                                });
                            else
                                sizeText = StringTable.get(155, new String[] {
                                    (new StringBuffer()).append("").append(String.valueOf(queueSize / 1024L)).toString()
                                });
                        // In localMode the size alert reports to returnToMainListener instead of
                        // this controller. localMode ends once the upload has been queued.
                        if(sizeText != null)
                            setScreen((new AlertScreen2(sizeText, localMode ? returnToMainListener : this)).getAlert());
                        localMode = false;
                        break;
                    }
                    // With no files left after the check, the screen is rebuilt on its submit row
                    // instead of uploading.
                    goToStateNoHistory(currentState.getStateId(), 10001, false);
                    break;

                default:
                    // Any other row in localMode is ignored; outside localMode it opens picker 18.
                    if(localMode)
                        return;
                    navigateTo(18);
                    break;
                }
            } else
            if(viewType == 1 && BaseScreen.isSelectKey(key))
            {
                model.selectChannel(action);
                goBack();
            } else
            if((viewType == 3 || viewType == 4) && BaseScreen.isSelectKey(key))
            {
                // Opening a media item sets state 13 as pending. The screen appears at once only
                // when selectMedia reports true; otherwise a later model callback advances it.
                pendingState = new ScreenState(13);
                if(action != -1 && model.selectMedia(action))
                    showPendingState();
            } else
            if(viewType == 13)
            {
                // The key is remembered so onCancel can replay an up or down move if the image
                // load is cancelled.
                lastNavigationKey = key;
                if(BaseScreen.isSelectKey(key) && viewHistory.peek().getStateId() == 4)
                {
                    pendingState = new ScreenState(15);
                    model.loadChannelMedia();
                } else
                if(BaseScreen.isDownKey(key))
                {
                    // Down steps to the next item of the grid underneath. The old row is saved
                    // first so onCommand can restore it, and the grid's row moves along with the
                    // image.
                    ScreenState state = viewHistory.peek();
                    int index = model.nextIndex(state.getSelectedIndex());
                    state.saveSelectedIndex();
                    state.setSelectedIndex(index);
                    if(model.selectMedia(index))
                        showPendingState();
                } else
                if(BaseScreen.isUpKey(key))
                {
                    // Up saves the old row first and then steps to the previous item.
                    ScreenState state = viewHistory.peek();
                    state.saveSelectedIndex();
                    int index = model.previousIndex(state.getSelectedIndex());
                    state.setSelectedIndex(index);
                    if(model.selectMedia(index))
                        showPendingState();
                }
            } else
            if(viewType == 2 && BaseScreen.isSelectKey(key))
            {
                // Selecting a feed row loads that item's channel and opens comment list 16 when it
                // arrives.
                pendingState = new ScreenState(16);
                model.selectFeedItemChannel(action);
            } else
            if(viewType == 16 && BaseScreen.isSelectKey(key))
            {
                // Opens full-size state 14; the screen shows at once only when removeFeedItem
                // reports true.
                pendingState = new ScreenState(14);
                if(model.removeFeedItem())
                    showPendingState();
            }
        } else
        if(BaseScreen.isSelectKey(key))
        {
            // In the picker grids 24 to 26 the row just past the last item confirms: it selects
            // that grid's file type and opens file list 8.
            if(action == model.getSelectionCount())
            {
                model.setItemSelected(fileTypeForState(viewType), true);
                navigateTo(8);
                return;
            }
            // Each other row toggles one file. Files over the size limit are refused before
            // selection, and the grid's labels and markers are refreshed before a false result
            // from selectItem reports the limit.
            if(!model.isFileSizeOk(action))
            {
                showFileTooBigError();
                return;
            }
            boolean ok = model.selectItem(action);
            ((SelectableImageScreen)currentView).setBottomLabels(model.getSelectedRows());
            ((SelectableImageScreen)currentView).setImages(model.getGalleryMarkers());
            if(!ok)
            {
                showFileLimitError();
                return;
            }
        } else
        if(model.hasUploadFiles())
            if(uploadFromMainMenu)
            {
                navigateTo(12, 10002);
                uploadFromMainMenu = false;
            } else
            {
                navigateTo(12, 0);
            }
        Log.trace();
    }

    /**
     * Formats the fixed count 20 into string 87 and shows it as an error alert.
     */
    private void showFileLimitError()
    {
        Displayable msg = (new ErrorAlert(StringTable.get(87, new String[] {
            (new StringBuffer()).append(EMPTY).append(20).toString()
        }), this)).getDisplayable();
        setScreen(msg);
    }

    private void showFileTooBigError()
    {
        Displayable msg = (new ErrorAlert(StringTable.get(66), this)).getDisplayable();
        setScreen(msg);
    }

    /**
     * Leaves the app. When the model is not ready, resetSession releases shared resources first;
     * it always throws ClassNotFoundException, which is caught here. Both paths then call
     * model.restart and midlet.onDestroy.
     */
    private void retryOrExit()
    {
        LoadingSpinner.setSuspended(true);
        if(!model.isReady())
            try
            {
                resetSession();
                return;
            }
            catch(ClassNotFoundException notfound) { }
        model.restart();
        midlet.onDestroy();
    }

    /**
     * Restarts the model and asks the MIDlet to destroy itself.
     */
    public final void exitApp()
    {
        model.restart();
        midlet.onDestroy();
    }

    /**
     * Handles the back or cancel key. While a request runs it cancels that request and drops
     * pendingState, then recovers a screen that fits the current state. Otherwise it walks back
     * through the history, with special exits for the root screen, upload screen 12 and comment
     * list 16.
     */
    public final void onCancel()
    {
        Log.trace();
        if(model.isBusy())
        {
            model.cancelRequest();
            pendingState = null;
            // No current state means the comment list was torn down for a reload. A cancel then
            // rebuilds list 16 with feed state 2 placed underneath it.
            if(currentState == null)
            {
                viewHistory.push(new ScreenState(2));
                createViewForState(new ScreenState(16), false);
                return;
            }
            // Cancelling an image load in state 13 replays the last up or down move through
            // onSoftKeyAction with action -1, so the viewer steps once more from the stored grid
            // row. Without such a key the indicator is simply hidden.
            if(currentState.getStateId() == 13)
            {
                if(BaseScreen.isDownKey(lastNavigationKey))
                {
                    onSoftKeyAction(-1, -3);
                    return;
                }
                if(BaseScreen.isUpKey(lastNavigationKey))
                {
                    onSoftKeyAction(-1, -4);
                    return;
                }
                if(currentView instanceof MenuActions)
                    ((MenuActions)currentView).hide();
                return;
            }
            if(currentState.getStateId() != 3 && currentState.getStateId() != 4)
            {
                refreshCurrentView();
                return;
            }
            if(currentView instanceof MenuActions)
            {
                model.stopThumbnailLoading();
                ((MenuActions)currentView).hide();
            }
            return;
        }
        // With an empty history the user is at the root. Outside localMode an exit confirmation is
        // shown, and in localMode the app leaves directly.
        ScreenState previous = viewHistory.peek();
        if(previous == null && !localMode)
        {
            setScreen((new ConfirmAlert(StringTable.get(65), this)).getDisplayable());
            return;
        }
        if(previous == null && localMode)
        {
            retryOrExit();
            return;
        }
        int currentType = currentState.getStateId();
        // Leaving upload screen 12 asks for confirmation while files are selected; that
        // confirmation is answered in onCommand, where it can save a draft. With no files the
        // upload is discarded and the main menu becomes the root.
        if(currentType == 12)
        {
            if(localMode)
            {
                retryOrExit();
                return;
            }
            if(model.hasUploadFiles())
            {
                setScreen((new ConfirmAlert(StringTable.get(120), this, true)).getDisplayable());
                return;
            }
            model.discardUpload();
            viewHistory.clear();
            createViewForState(new ScreenState(0), false);
            return;
        }
        // Backing out of list 16 drops it from history and clears currentState, then reloads feed
        // state 2 through pendingState.
        if(currentType == 16)
        {
            viewHistory.pop();
            currentState = null;
            pendingState = new ScreenState(2);
            model.fetchMemberProfile();
            return;
        }
        if(currentType == 20)
        {
            model.clearLoginFields();
        } else
        if(currentType == 8)
        {
            // Backing out of file list 8 into one of the picker grids 24 to 26 deselects that
            // grid's file type with the quiet indicator, and does not go back. Otherwise
            // handleBack may consume the key first.
            int previousType = previous.getStateId();
            (new StringBuffer()).append("<> OviController.cancelMenu - VIEW_UPLOAD_MENU, previous view number = ").append(previous.getStateId()).toString();
            Log.trace();
            if(previousType == 24 || previousType == 25 || previousType == 26)
            {
                Log.trace();
                ((MenuActions)currentView).showQuietly();
                model.setItemSelected(fileTypeForState(previousType), false);
                return;
            }
            Log.trace();
            if(model.handleBack())
            {
                Log.trace();
                return;
            }
        } else
        if(currentState.getStateId() == 3 || currentState.getStateId() == 4)
        {
            model.stopThumbnailLoading();
        }
        goBack();
        Log.trace();
    }

    public final boolean isBusy()
    {
        return model.isBusy();
    }

    /**
     * Handles an options-menu choice. The row the menu was opened on becomes the current selection
     * before the choice is applied.
     */
    public final void onOptionSelected(int option, int selectedIndex)
    {
        optionsMenuOpen = false;
        currentState.setSelectedIndex(selectedIndex);
        int viewType = currentState.getStateId();
        if(viewType == 0)
        {
            // Main menu options: 0 opens storage list 9, 1 asks to open the web page, 2 shows the
            // about screen, and 3 logs out to entry state 5 with an empty history, unless an
            // upload runs.
            switch(option)
            {
            case 0:
                navigateTo(9);
                return;

            case 1:
                model.setWebPromptShown(true);
                setScreen((new ConfirmAlert(StringTable.get(69), this)).getDisplayable());
                return;

            case 2:
                createViewForState(new ScreenState(23), true);
                return;

            case 3:
                if(model.isUploading())
                {
                    setScreen((new AlertScreen2(151, this)).getAlert());
                    return;
                }
                model.clearToken();
                model.clearCredentials();
                viewHistory.clear();
                createViewForState(new ScreenState(5), false);
                break;
            }
            return;
        }
        if(viewType == 9)
        {
            model.clearStorage();
            showPendingState();
            return;
        }
        if(viewType == 10)
        {
            model.deleteDraft(selectedIndex);
            // Rebuilds the draft list after deletion with the cursor clamped to the new last row.
            goToStateNoHistory(10, Math.min(model.getDraftCount() - 1, selectedIndex), false);
            return;
        }
        if(viewType == 12)
        {
            switch(option)
            {
            case 0:
                viewHistory.peek();
                // With nothing beneath screen 12 in localMode, the picker grid for the first
                // selected file's type is opened instead of picker 18. The three cases mirror
                // fileTypeForState.
                if(viewHistory.peek() == null && localMode)
                {
                    // open the picker tab that matches the type of the first selected file
                    int mediaType = MediaTypes.fromName(model.selectedFiles.firstElement().toString());
                    model.setItemSelected(mediaType, false);
                    switch(mediaType)
                    {
                    case 0:
                        navigateTo(26);
                        return;

                    case 1:
                        navigateTo(24);
                        return;

                    case 2:
                        navigateTo(25);
                        return;
                    }
                }
                navigateTo(18);
                return;

            case 1:
                // Removes the file at the chosen row and rebuilds.
                model.removeSelectedFile(selectedIndex);
                showPendingState();
                break;
            }
            return;
        }
        if(viewType == 1)
        {
            if(model.isUploading())
            {
                setScreen((new AlertScreen2(151, this)).getAlert());
                return;
            }
            // Choosing the option in the channel list resubmits the login step, which reloads the
            // channels.
            model.submitLogin();
            return;
        }
        // The thumbnail menu starts with up to two paging entries, "first page" when a previous
        // page exists and "next page" when another page exists, followed by open and comment.
        // offset counts those paging entries. For example, with both pages available, options 0 to
        // 3 mean first page, next page, open and comment; with only a next page, options 0 to 2
        // mean next page, open and comment.
        if(viewType == 4)
        {
            int offset = 0;
            if(model.hasPreviousPage())
            {
                if(option == 0)
                {
                    currentState.setSelectedIndex(0);
                    model.loadMediaFeed();
                    return;
                }
                if(model.hasNextPage())
                {
                    if(option == 1)
                    {
                        currentState.setSelectedIndex(0);
                        model.loadNextFeedPage(true);
                        return;
                    }
                    offset = 2;
                } else
                {
                    offset = 1;
                }
            } else
            if(model.hasNextPage())
            {
                if(option == 0)
                {
                    currentState.setSelectedIndex(0);
                    model.loadNextFeedPage(true);
                    return;
                }
                offset = 1;
            }
            if(option != offset + 0)
            {
                if(option == offset + 1)
                {
                    activeInputForm = new MessageBox(StringTable.get(59), EMPTY, this, 512);
                    setScreen(activeInputForm.getDisplayable());
                }
                return;
            }
            pendingState = new ScreenState(15);
            model.openThumbnail(selectedIndex);
        } else
        {
            // For media grid 3 with a previous page, option 1 loads the next page when there is
            // one and every other choice reloads the first page. Without a previous page, any
            // option loads the next page.
            if(viewType == 3)
            {
                if(model.hasPreviousPage())
                {
                    if(model.hasNextPage() && option == 1)
                    {
                        model.loadNextMediaPage(true);
                        return;
                    }
                    model.loadMediaFirstPage();
                    return;
                }
                model.loadNextMediaPage(true);
                return;
            }
            if(viewType == 11)
            {
                Log.trace();
                // An active outbox item is removed behind the quiet indicator and the list is not
                // rebuilt here; an inactive one is removed and rebuilt at once.
                boolean active = model.isOutboxItemActive(selectedIndex);
                if(active)
                {
                    Log.trace();
                    ((MenuActions)currentView).showQuietly();
                }
                model.removeOutboxItem(selectedIndex);
                if(!active)
                    refreshCurrentView();
                return;
            }
            if(viewType == 13 || viewType == 14)
            {
                activeInputForm = new MessageBox(StringTable.get(59), EMPTY, this, 512);
                setScreen(activeInputForm.getDisplayable());
                return;
            }
            // Comment list options: 0 writes a comment. 1 first asks for confirmation when there
            // are comments and either a comment is pending or the selected one is owned, and
            // onCommand then deletes it; otherwise it reloads. 2 reloads.
            if(viewType == 15 || viewType == 16)
            {
                int hasFeeds = model.getFeedCount() > 0 ? 1 : 0;
                switch(option)
                {
                case 0:
                    activeInputForm = new MessageBox(StringTable.get(59), EMPTY, this, 512);
                    setScreen(activeInputForm.getDisplayable());
                    return;

                case 1:
                    if(hasFeeds != 0 && (model.hasPendingComment() || model.isCommentOwned(currentState.getSelectedIndex())))
                    {
                        setScreen((new ConfirmAlert(StringTable.get(44), this)).getDisplayable());
                        return;
                    }
                    model.loadChannelMedia();
                    return;

                case 2:
                    model.loadChannelMedia();
                    break;
                }
            }
        }
    }

    /**
     * Marks an options menu as open so onUploadComplete defers its refresh.
     */
    public final void onOptionsOpened()
    {
        optionsMenuOpen = true;
    }

    /**
     * Runs any refresh that onUploadComplete deferred while the menu was open.
     */
    public final void onOptionsClosed()
    {
        optionsMenuOpen = false;
        if(refreshPending)
        {
            refreshPending = false;
            showPendingState();
        }
    }

    /**
     * Applies text from the input form opened for the current state and row, then returns to the
     * screen through showPendingState.
     */
    public final void onTextEntered(String text)
    {
        Log.trace();
        activeInputForm = null;
        int viewType = currentState.getStateId();
        int index = currentState.getSelectedIndex();
        if(viewType == 6)
        {
            switch(index)
            {
            case 0:
                // Sign-up fields are validated: each setter is called with true, and a false
                // result shows a short timed error alert over the rebuilt form.
                if(!model.setUsername(text, true))
                {
                    TimedErrorAlert sendMsg = new TimedErrorAlert(StringTable.get(159), this, 300, display);
                    sendMsg.show();
                }
                break;

            case 1:
                if(!model.setPassword(text, true))
                {
                    TimedErrorAlert sendMsg = new TimedErrorAlert(StringTable.get(108), this, 300, display);
                    sendMsg.show();
                }
                break;

            case 2:
                if(!model.setSignupEmail(text, true))
                {
                    TimedErrorAlert sendMsg = new TimedErrorAlert(StringTable.get(55), this, 300, display);
                    sendMsg.show();
                }
                break;

            case 3:
                model.setSignupCaptcha(text);
                break;
            }
            showPendingState();
        } else
        if(viewType == 7)
        {
            switch(index)
            {
            case 0:
                model.setUsername(text, false);
                break;

            case 1:
                model.setPassword(text, false);
                break;
            }
            showPendingState();
        } else
        if(viewType == 12)
        {
            switch(index)
            {
            case 10001: 
                model.setUploadTitle(text);
                break;
            }
            showPendingState();
        } else
        if(viewType == 4)
        {
            // A non-empty text for a thumbnail is sent after the screen returns, with viewReady
            // cleared so the request's indicator is quiet; empty text only returns.
            if(text.length() > 0)
            {
                showPendingState();
                viewReady = false;
                model.setActiveThumbnail(currentState.getSelectedIndex(), text);
            } else
            {
                showPendingState();
            }
        } else
        if(viewType == 13)
        {
            if(text.length() > 0)
            {
                showPendingState();
                viewReady = false;
                model.setActiveMedia(text, false);
            } else
            {
                showPendingState();
            }
        } else
        if(viewType == 3 || viewType == 4)
        {
            if(text.length() > 0)
            {
                showPendingState();
                viewReady = false;
                model.setActiveThumbnail(currentState.getSelectedIndex(), text);
            } else
            {
                showPendingState();
            }
        } else
        if(viewType == 14)
        {
            if(text.length() > 0)
            {
                showPendingState();
                viewReady = false;
                model.setActiveMedia(text, false);
            } else
            {
                showPendingState();
            }
        } else
        if(viewType == 15)
        {
            // Posting from a comment list resets its cursor to the first row before the screen
            // returns and the comment is sent.
            if(text.length() > 0)
            {
                currentState.setSelectedIndex(0);
                showPendingState();
                viewReady = false;
                model.setActiveMedia(text, false);
            }
        } else
        if(viewType == 16 && text.length() > 0)
        {
            currentState.setSelectedIndex(0);
            showPendingState();
            viewReady = false;
            model.setActiveMedia(text, false);
        }
        // Requests a garbage collection after the form is dropped.
        System.gc();
        Log.trace();
    }

    /**
     * Discards the form and returns to the screen without applying anything.
     */
    public final void onTextCancelled()
    {
        activeInputForm = null;
        showPendingState();
        System.gc();
    }

    /**
     * Runs when an alert is dismissed. Network errors are handled first, and the update state -1
     * restarts the UI.
     */
    public final void onDismissed()
    {
        if(model.isNetworkError())
        {
            model.setNetworkError(false);
            if(currentState.getStateId() == -1)
                restartView();
            return;
        }
        // Without a current state, the entry screen is opened when there is no history; otherwise
        // comment list 16 is rebuilt over feed state 2, as onCancel does.
        if(currentState == null)
        {
            if(viewHistory.isEmpty())
            {
                navigateTo(5);
                return;
            }
            viewHistory.push(new ScreenState(2));
            createViewForState(new ScreenState(16), false);
            return;
        }
        if(currentState.getStateId() == 6)
        {
            // After a sign-up service error the captcha text is cleared and either a new captcha
            // is loaded or submitChannels is called, depending on hasCaptcha, and the form is
            // rebuilt.
            if(model.isSignupServiceError())
            {
                model.setSignupServiceError(false);
                model.setSignupCaptcha(EMPTY);
                if(model.hasCaptcha())
                    model.reloadCaptcha();
                else
                    model.submitChannels();
                refreshCurrentView();
                return;
            }
            // After a successful sign-up the history becomes just entry state 5, the login form is
            // shown and the login runs with the credentials kept by onSignedUp.
            if(model.isSignupSuccess())
            {
                model.setSignupSuccess(false);
                viewHistory.clear();
                viewHistory.push(new ScreenState(5));
                createViewForState(new ScreenState(7), false);
                viewReady = false;
                model.login();
                return;
            }
        } else
        if(currentState.getStateId() != 15 && currentState.getStateId() != 16)
        {
            if(currentState.getStateId() == 13)
            {
                goBack();
                return;
            }
        } else
        {
            // Dismissing an alert over a comment list reloads the channel media, then falls
            // through to restore the open form or rebuild.
            model.loadChannelMedia();
        }
        // An input form that was open when the alert appeared is put back rather than rebuilding
        // the view.
        if(activeInputForm != null)
        {
            setScreen(activeInputForm.getDisplayable());
            return;
        }
        refreshCurrentView();
    }

    /**
     * Handles the answer to a confirmation. The command is compared with 1 and 2; the branches
     * below are tested in order because several flags can be set at once.
     */
    public final void onCommand(int command)
    {
        if(model.isNetworkError())
        {
            model.setNetworkError(false);
            if(command == 1)
            {
                exitApp();
                return;
            }
            // If the config never loaded, the logo is shown again, without reloading images, with
            // the quiet indicator, and another check is scheduled 10 seconds later.
            if(!configLoaded)
            {
                replaceView(createLogoView(false));
                ((MenuActions)currentView).showQuietly();
                scheduleConfigCheck(10000L);
                return;
            }
            if(currentState != null && currentState.getStateId() == -1)
            {
                restartView();
                return;
            }
        }
        // Without a current state, the main menu is built as root and then rebuilt in place.
        if(currentState == null)
        {
            createViewForState(new ScreenState(0), false);
            refreshCurrentView();
            return;
        }
        // Answers the upload-error confirmation: command 1 retries the uploads and any other
        // command marks the outbox failed. The flag is cleared either way.
        if(model.isUploadError())
        {
            if(command == 1)
                model.retryUploads();
            else
                model.setOutboxStatus(false);
            model.setUploadError(false);
            refreshCurrentView();
            return;
        }
        // In update state -1, command 2 exits for a forced update and restarts the UI for an
        // optional one. Any other command requests the update URL from the platform and then
        // exits.
        if(currentState.getStateId() == -1)
        {
            if(updateForced)
            {
                if(command == 2)
                {
                    midlet.onDestroy();
                    return;
                }
            } else
            if(command == 2)
            {
                restartView();
                return;
            }
            try
            {
                midlet.platformRequest(updateUrl);
            }
            catch(ConnectionNotFoundException notfound) { }
            midlet.onDestroy();
            return;
        }
        // Command 1 on a comment list confirms deleting the selected comment, with the indicator
        // kept quiet.
        if((currentState.getStateId() == 15 || currentState.getStateId() == 16) && command == 1)
        {
            viewReady = false;
            model.deleteComment(currentState.getSelectedIndex());
        }
        // When the web prompt is showing, command 1 asks the platform to open the page and leaves
        // the app. If that request fails, or for any other command, the prompt flag is cleared and
        // handling continues.
        if(currentState.getStateId() == 0 && model.isWebPromptShown())
        {
            if(command == 1)
                try
                {
                    midlet.platformRequest("http://media.example/mobile/");
                    retryOrExit();
                    return;
                }
                catch(ConnectionNotFoundException notfound) { }
            model.setWebPromptShown(false);
        }
        // Command 1 on the main menu or the entry screen confirms leaving, which reaches
        // retryOrExit at the end. All other combinations go through the branches inside.
        if(currentState.getStateId() != 0 && currentState.getStateId() != 5 || command != 1)
        {
            if(currentState.getStateId() == 12)
            {
                // For the leave-upload confirmation outside localMode, command 1 saves a draft and
                // any other command discards the upload; either way the main menu becomes the
                // root. In localMode command 1 leaves the app.
                if(!localMode)
                {
                    if(command == 1)
                    {
                        model.saveDraft();
                        TimedInfoAlert savedMsg = new TimedInfoAlert(StringTable.get(157), this, 500, display);
                        savedMsg.show();
                    } else
                    {
                        model.discardUpload();
                    }
                    viewHistory.clear();
                    createViewForState(new ScreenState(0), false);
                    return;
                }
                if(command == 1)
                {
                    retryOrExit();
                    return;
                }
            }
            if(currentState.getStateId() != 14 && currentState.getStateId() != 16 && currentState.getStateId() != 15)
            {
                // Returning to the image viewer resets the ImageScreen and restores the grid row
                // saved before the last up or down move, so the grid underneath points at the
                // image still shown.
                if(currentState.getStateId() == 13 && currentView != null)
                {
                    display.setCurrent(currentView);
                    if(currentView instanceof ImageScreen)
                    {
                        ((ImageScreen)currentView).reset();
                        ScreenState previous;
                        if((previous = viewHistory.peek()) != null)
                            previous.restoreSelectedIndex();
                    }
                    currentView.repaint();
                    return;
                }
                if(activeInputForm != null)
                {
                    setScreen(activeInputForm.getDisplayable());
                    return;
                }
                refreshCurrentView();
                return;
            }
            // Comment screens 14, 15 and 16 are redisplayed as they are, without a rebuild.
            display.setCurrent(currentView);
            currentView.repaint();
            return;
        }
        retryOrExit();
    }

    /**
     * Supplies row icons only for file list 8; every other state gets null.
     */
    public final Image getIcon(int index)
    {
        if(currentState.getStateId() != 8)
            return null;
        return model.getFeedImage(index);
    }

    /**
     * In file list 8 it pops the previous screen and rebuilds it fresh with its default row. In
     * picker 18 it opens the grid for the selected row: 0 opens 26, 1 opens 25 and 2 opens 24.
     */
    public final void onSwitchView()
    {
        Log.trace();
        switch(currentState.getStateId())
        {
        case 8:
            Log.trace();
            int previousType = viewHistory.peek().getStateId();
            viewHistory.pop();
            createViewForState(new ScreenState(previousType), false);
            break;

        case 18:
            Log.trace();
            switch(currentState.getSelectedIndex())
            {
            case 0:
                navigateTo(26);
                Log.trace();
                return;

            case 1:
                navigateTo(25);
                Log.trace();
                return;

            case 2:
                navigateTo(24);
                Log.trace();
                return;

            default:
                Log.trace();
                return;
            }
        }
        Log.trace();
    }

    /**
     * Reopens file list 8 at row 0 as a new history entry; other states only log.
     */
    public final void onResetView()
    {
        Log.trace();
        switch(currentState.getStateId())
        {
        case 8:
            Log.trace();
            navigateTo(8, 0);
            break;

        default:
            Log.trace();
            break;
        }
        Log.trace();
    }

    /**
     * Goes back one screen through goBack.
     */
    public final void onBackPressed()
    {
        Log.trace();
        goBack();
        Log.trace();
    }

    /**
     * Opens the pending screen, or rebuilds the current one when nothing is pending.
     */
    public final void onRefreshView()
    {
        Log.trace();
        showPendingState();
        Log.trace();
    }

    /**
     * Accepts files handed over from outside. A batch over the count limit, or one containing any
     * file that fails the size check, is rejected as a whole and its error is deferred through a
     * flag. An accepted batch switches to localMode and is added to the model. When the app is in
     * the background a splash canvas is created and the MIDlet resumed.
     */
    final void onFilesHandedOver(String files[])
    {
        Log.trace();
        fileSizeErrorPending = false;
        if(OviModel.isWithinLimit(files.length))
        {
            for(int i = 0; i < files.length; i++)
                if(!model.isLocalFileSizeOk(files[i]))
                    fileSizeErrorPending = true;

            if(!fileSizeErrorPending)
            {
                localMode = true;
                model.addFiles(files);
                fileLimitErrorPending = false;
            }
        } else
        {
            fileLimitErrorPending = true;
        }
        if(model.isInBackground())
        {
            new SplashCanvas(this);
            midlet.onResume();
            finishAfterUpload = false;
        }
        Log.trace();
    }

    /**
     * Releases the model and the shared BaseScreen caches and then always throws
     * ClassNotFoundException; retryOrExit catches it and continues to shut down.
     */
    public final void resetSession()
        throws ClassNotFoundException
    {
        localMode = false;
        currentView = null;
        model.releaseResources();
        BaseScreen.sharedResources = null;
        BaseScreen.sharedCache = null;
        BaseScreen.sharedBuffer = null;
        System.gc();
        Log.trace();
        throw new ClassNotFoundException();
    }

    /**
     * Chooses the state to resume into. Outside localMode the main menu becomes the only state
     * with an empty history; in localMode upload screen 12 is chosen with index 10002, which opens
     * its submit row.
     */
    final void restoreState()
    {
        Log.trace();
        model.loadImages();
        if(!localMode)
        {
            currentState = null;
            viewHistory.clear();
            currentState = new ScreenState(0, 0);
            model.prepareMainMenu();
        } else
        {
            currentState = new ScreenState(12, 10002);
        }
        finishAfterUpload = false;
        Log.trace();
    }

    /**
     * Resumes with the spinner re-enabled, rebuilds the restored state and then shows any deferred
     * file error.
     */
    public final void onResumeStart()
    {
        Log.trace();
        LoadingSpinner.setSuspended(false);
        restoreState();
        refreshCurrentView();
        if(fileLimitErrorPending)
        {
            showFileLimitError();
            fileLimitErrorPending = false;
        } else
        if(fileSizeErrorPending)
        {
            showFileTooBigError();
            fileSizeErrorPending = false;
        }
        Log.trace();
    }

    /**
     * Maps a picker grid state to its file type: 24 to 1, 25 to 2, 26 to 0, and any other id to 3.
     */
    private static int fileTypeForState(int stateId)
    {
        int fileType = 3;
        switch(stateId)
        {
        case 24:
            fileType = 1;
            break;

        case 25:
            fileType = 2;
            break;

        case 26:
            fileType = 0;
            break;
        }
        return fileType;
    }

    /**
     * Kind 1 clears the model cache and requests garbage collection before showing error 85; kind
     * 0 shows error 67; other kinds show nothing. Both alerts report to a ShareConfigPrompt
     * instead of this controller.
     */
    public final void handleError(int kind)
    {
        Log.trace();
        ShareConfigPrompt callback = new ShareConfigPrompt(this);
        if(kind == 1)
        {
            Log.trace();
            Log.trace();
            model.clearCache();
            System.gc();
            Log.trace();
            setScreen((new ErrorAlert(StringTable.get(85), callback)).getDisplayable());
        } else
        if(kind == 0)
        {
            Displayable confirm = (new ErrorAlert(StringTable.get(67), callback)).getDisplayable();
            setScreen(confirm);
        }
        Log.trace();
    }

    /**
     * Opens the main menu with history; screenId is ignored.
     */
    static void navigateToMain(ShareController controller, int screenId)
    {
        controller.navigateTo(0);
    }

    /**
     * Loads the remote configuration, passing the screen size and colour count. Missing share
     * details lead to an exit form. A loaded config stores the public URLs and either starts the
     * update prompt or restarts the UI. A null result sets the network error flag so the
     * confirmation's answer is handled in onCommand.
     */
    static void checkConfig(ShareController controller)
    {
        Log.trace();
        ConfigFetcher fetcher = new ConfigFetcher(controller.midlet, controller.display.getCurrent().getWidth(), controller.display.getCurrent().getHeight(), controller.display.numColors());
        ShareConfigParser config = fetcher.fetchConfig();
        if(config != null && (!config.hasShareDetail() || config.getShareDetail().equals("")))
        {
            ActionForm errorForm = new ActionForm(StringTable.get(124), new ExitCallback(controller));
            controller.display.setCurrent(errorForm.getDisplayable());
            return;
        }
        if(config != null)
        {
            controller.configLoaded = true;
            termsUrl = config.getTermsUrl();
            privacyUrl = config.getPrivacyUrl();
            apiUrl = config.getApiUrl();
            // An update puts the controller in state -1 and keeps its URL for onCommand. A forced
            // update always prompts, while an optional one is skipped in localMode so handed-over
            // files go straight to upload.
            if(config.isUpdateRequested())
            {
                controller.currentState = new ScreenState(-1);
                controller.updateUrl = config.getUpdateUri();
                ConfirmAlert alert;
                if(config.isForced())
                {
                    controller.updateForced = true;
                    alert = new ConfirmAlert(StringTable.get(141), controller);
                } else
                if(controller.localMode)
                {
                    controller.restartView();
                    return;
                } else
                {
                    alert = new ConfirmAlert(StringTable.get(140), controller);
                }
                controller.display.setCurrent(alert.getDisplayable());
                return;
            }
            controller.restartView();
        } else
        {
            controller.model.setNetworkError(true);
            ConfirmAlert errorAlert = new ConfirmAlert(StringTable.get(95), controller);
            controller.display.setCurrent(errorAlert.getDisplayable());
        }
        Log.trace();
    }

    /**
     * When back is pressed over media grid 3, the first page is reloaded before going back; in
     * every other case this acts as an alert dismissal.
     */
    static void onBackFromView(ShareController controller)
    {
        if(controller.viewHistory.peek().getStateId() == 3)
        {
            controller.model.resetFeedPage();
            controller.model.loadMediaFirstPage();
            controller.goBack();
        } else
        {
            controller.onDismissed();
        }
    }

    private OviBase midlet;
    private Display display;
    /**
     * The screen last passed to replaceView, released when replaced; resetSession sets it to null.
     */
    private BaseScreen currentView;
    private OviModel model;
    /**
     * States to return to, pushed by createViewForState and popped by goBack. Clearing it makes
     * the next screen a root, where cancel asks to exit.
     */
    private HistoryStack viewHistory;
    /**
     * The state whose view is showing. It is null after logout-style resets and the reload in
     * onCancel, and it is -1 while an update prompt is active.
     */
    private ScreenState currentState;
    /**
     * Screen to open when the running model request completes; error callbacks clear it.
     */
    private ScreenState pendingState;
    private static String EMPTY = "";
    private boolean updateForced;
    private String updateUrl;
    private boolean finishAfterUpload;
    /**
     * True while the app works on files handed over from outside; resetSession or a queued upload
     * ends it.
     */
    private boolean localMode;
    /**
     * Last key pressed in the image viewer, replayed by onCancel and reset when the viewer is
     * rebuilt.
     */
    private int lastNavigationKey;
    /**
     * Set by checkConfig from the loaded configuration and shared across the app.
     */
    public static String termsUrl = null;
    public static String privacyUrl = null;
    public static String apiUrl = null;
    /**
     * Input form to restore after an alert, cleared when text is entered or cancelled.
     */
    private TextInputForm activeInputForm;
    private boolean configLoaded;
    /**
     * False while a request started from a form is running, so onTaskAdded uses showQuietly.
     */
    private boolean viewReady;
    private boolean uploadFromMainMenu;
    /**
     * Deferred file-count and file-size errors from onFilesHandedOver, shown once a screen exists.
     */
    private boolean fileLimitErrorPending;
    private boolean fileSizeErrorPending;
    /**
     * Set when a comment is posted from state 14; goBack into list 16 then reloads it.
     */
    private boolean commentsChanged;
    /**
     * Together these defer an upload-progress refresh until the open options menu closes.
     */
    private boolean optionsMenuOpen;
    private boolean refreshPending;
    /**
     * Alert listener used for the upload size alert in localMode, in place of this controller.
     */
    private AlertListener returnToMainListener;

}
