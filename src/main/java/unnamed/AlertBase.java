/*
 * Wraps an LCDUI info Alert with a newline as title, an OK command and a three-second timeout, and
 * turns its commands into AlertListener calls. Yes, No and Cancel commands are built alongside OK
 * so that subclasses can swap them in through addCommand and removeCommand, change the type or
 * disable the timeout. Only the first command reaches the listener, because commandAction then
 * drops the Alert.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class AlertBase implements CommandListener
{
  protected Command okCommand = null;
  protected Command yesCommand = null;
  protected Command noCommand = null;
  protected Command cancelCommand = null;
  private Alert alert;
  private AlertListener listener;
  private static String emptyTitle = "\n";

  public AlertBase(String text, AlertListener listener)
  {
    createCommands();
    this.alert = new Alert(emptyTitle, text, null, AlertType.INFO);
    this.alert.addCommand(this.okCommand);
    this.alert.setCommandListener(this);
    this.alert.setTimeout(3000);
    this.listener = listener;
  }

  public AlertBase(int stringId, AlertListener listener)
  {
    createCommands();
    this.alert = new Alert(emptyTitle, StringTable.getString(stringId), null, AlertType.INFO);
    this.alert.addCommand(this.okCommand);
    this.alert.setCommandListener(this);
    this.alert.setTimeout(3000);
    this.listener = listener;
  }

  private void createCommands()
  {
    this.okCommand = new Command(StringTable.getString(6), Command.OK, 0);
    this.yesCommand = new Command(StringTable.getString(11), Command.OK, 0);
    this.noCommand = new Command(StringTable.getString(5), Command.CANCEL, 0);
    this.cancelCommand = new Command(StringTable.getString(1), Command.CANCEL, 0);
    new Command(StringTable.getString(0), Command.BACK, 0);
  }

  protected final void setType(AlertType type)
  {
    this.alert.setType(type);
  }

  public final void setNoTimeout()
  {
    this.alert.setTimeout(Alert.FOREVER);
  }

  protected final void removeCommand(Command command)
  {
    this.alert.removeCommand(command);
  }

  protected final void addCommand(Command command)
  {
    this.alert.addCommand(command);
  }

  public final Alert getDisplayable()
  {
    return this.alert;
  }

  public void commandAction(Command command, Displayable displayable)
  {
    if (this.alert == null)
      return;
    // Yes maps to 1 and No to 2. OK, Cancel and the Alert's own dismiss command after a timeout
    // all end in onDismissed.
    if (command.equals(this.yesCommand))
      this.listener.onCommand(1);
    else if (command.equals(this.noCommand))
      this.listener.onCommand(2);
    else
      this.listener.onDismissed();
    // With the Alert dropped, later commands return early and getDisplayable returns null from
    // then on.
    this.alert = null;
  }
}
