/*
 * Gathers the token, userId and errorCode fields of a login response and, on completion, passes
 * the result to ShareController.onCredentialsChecked. It passes true with the token and userId
 * only when both arrived, and otherwise false with an error text in the token's place.
 */
package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;

public final class TokenHandler implements ResponseHandler
{
  private ShareController controller;
  private String userId;
  private String token;
  private String errorMessage;

  public TokenHandler(ShareController controller) {
    this.controller = controller;
  }

  public final synchronized void onField(String name, String value) {
    if (name.equals("token")) {
      token = value;
    } else if (name.equals("userId")) {
      userId = value;
    } else if (name.equals("errorCode")) {
      int errorCode = Integer.parseInt(value);
      errorMessage = ErrorMessages.getDescription(errorCode);
    }
  }

  public final synchronized void onComplete() {
    if (token != null && userId != null) {
      controller.onCredentialsChecked(true, token, userId);
    } else {
      // Without an errorCode field, the generic description for -1 is used.
      if (errorMessage == null) {
        errorMessage = ErrorMessages.getDescription(-1);
      }
      controller.onCredentialsChecked(false, errorMessage, null);
    }
  }

  public final void onError() {
    controller.onCredentialsChecked(false, ErrorMessages.getDescription(-1), null);
  }
}
