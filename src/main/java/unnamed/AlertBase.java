package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class AlertBase implements CommandListener
{
  protected Command primaryCommand = null;
  protected Command yesCommand = null;
  protected Command noCommand = null;
  protected Command cancelCommand = null;
  private Alert alert;
  private AlertListener callback;
  private static String emptyTitle = "\n";

  public AlertBase(String paramString, AlertListener paramProgressListener)
  {
    createCommands();
    this.alert = new Alert(emptyTitle, paramString, null, AlertType.INFO);
    this.alert.addCommand(this.primaryCommand);
    this.alert.setCommandListener(this);
    this.alert.setTimeout(3000);
    this.callback = paramProgressListener;
  }

  public AlertBase(int paramInt, AlertListener paramProgressListener)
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
    this.primaryCommand = new Command(StringTable.getString(6), 4, 0);
    this.yesCommand = new Command(StringTable.getString(11), 4, 0);
    this.noCommand = new Command(StringTable.getString(5), 3, 0);
    this.cancelCommand = new Command(StringTable.getString(1), 3, 0);
    new Command(StringTable.getString(0), 2, 0);
  }

  protected final void setType(AlertType paramAlertType)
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

  public final Alert getDisplayable()
  {
    return this.alert;
  }

  public void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
    if (this.alert == null)
      return;
    if (paramCommand.equals(this.yesCommand))
      this.callback.onCommand(1);
    else if (paramCommand.equals(this.noCommand))
      this.callback.onCommand(2);
    else
      this.callback.onDismissed();
    this.alert = null;
  }
}
