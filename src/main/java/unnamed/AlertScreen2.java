package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class AlertScreen2 implements CommandListener
{
  protected Command primaryCommand = null;
  protected Command confirmCommand = null;
  protected Command cancelCommand = null;
  protected Command closeCommand = null;
  private Alert alert;
  private ProgressListener callback;
  private static String emptyTitle = "\n";

  public AlertScreen2(String paramString, ProgressListener paramProgressListener)
  {
    createCommands();
    this.alert = new Alert(emptyTitle, paramString, null, AlertType.INFO);
    this.alert.addCommand(this.primaryCommand);
    this.alert.setCommandListener(this);
    this.alert.setTimeout(3000);
    this.callback = paramProgressListener;
  }

  public AlertScreen2(int paramInt, ProgressListener paramProgressListener)
  {
    createCommands();
    this.alert = new Alert(emptyTitle, StringTable.getString(paramInt), null, AlertType.INFO);
    this.alert.addCommand(this.primaryCommand);
    this.alert.setCommandListener(this);
    this.alert.setTimeout(3000);
    this.callback = paramProgressListener;
  }

  private void createCommands()
  {
    this.primaryCommand = new Command(StringTable.getString(179), 4, 0);
    this.confirmCommand = new Command(StringTable.getString(184), 4, 0);
    this.cancelCommand = new Command(StringTable.getString(178), 3, 0);
    this.closeCommand = new Command(StringTable.getString(174), 3, 0);
    new Command(StringTable.getString(173), 2, 0);
  }

  protected final void setAlertType(AlertType paramAlertType)
  {
    this.alert.setType(paramAlertType);
  }

  public final void setNoTimeout()
  {
    this.alert.setTimeout(-2);
  }

  protected final void removeCommand(Command paramCommand)
  {
    this.alert.removeCommand(paramCommand);
  }

  protected final void addCommand(Command paramCommand)
  {
    this.alert.addCommand(paramCommand);
  }

  public final Alert getAlert()
  {
    return this.alert;
  }

  public void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
    if (this.alert == null)
      return;
    if (paramCommand.equals(this.confirmCommand))
      this.callback.onError(1);
    else if (paramCommand.equals(this.cancelCommand))
      this.callback.onError(2);
    else
      this.callback.onComplete();
    this.alert = null;
  }
}
