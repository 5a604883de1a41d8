package com.velvalix.shared.model;

import com.velvalix.shared.ui2.Asserts;

/**
 * DocumentUrlParser is used to extract identifiers from URLs of the form
 * "document://id=&lt;number&gt;".
 *
 */
public final class DocumentUrlParser {

  /**
   * Attempt to extract the ID from the specified URL.
   *
   * @param documentUrl The document server url string. Must not be null.
   * @returns the ID or -1 if the documentUrl is malformed
   */
  public static int parseDocumentId(String documentUrl) {
    int id;
    String idPrefix = "document://id=";
    Asserts.assertWithMessage(documentUrl != null, null);
    id = -1;
    if (documentUrl != null) {
      String lower = documentUrl.toLowerCase();
      if (lower.endsWith("/")) {
        lower = lower.substring(0, lower.length() - 1);
      }
      if (lower.startsWith(idPrefix)) {
        try {
          // Negative numbers parse as-is, and a number outside the int range gives -1.
          Integer challengeId = new Integer(lower.substring(idPrefix.length()));
          id = challengeId.intValue();
        } catch(NumberFormatException e) {
          System.out.println("Document URL has incorrect format--id cannot be parsed: " +
              lower.substring(idPrefix.length()));
          id = -1;
        }
      }
    }
    return id;
  }

}
