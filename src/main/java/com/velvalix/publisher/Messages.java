/*
 * Loads the publisher message bundle for the application's current locale on every call, for
 * localized UI text.
 */
package com.velvalix.publisher;

import com.velvalix.shared.Application;

import java.util.ResourceBundle;

public final class Messages
{
  public static ResourceBundle getMessages() {
    return ResourceBundle.getBundle("com/velvalix/publisher/resources/bundles/messages", Application.getLocale());
  }
}
