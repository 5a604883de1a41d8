/*
 * Builds a modal dialog that asks which application and parameters should open a content type, and
 * whether to register the type under a default extension. The constructor creates the widgets and
 * attaches small listener classes that read and write this dialog's package-private fields.
 * addNotify positions everything by hand once the dialog becomes displayable. After the modal
 * setVisible(true) returns, callers read the cancelled state through inheritKeyBindings and the
 * trimmed entries through the getters, which return null once cancelled is set.
 */
package com.velvalix.shared.framework.win32;

import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.BaseDialog;
import com.velvalix.shared.ui2.MnemonicLabel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Dialog displayed when opening a document whose content type has no extension
 * registered with the system. It lets the user choose an application to view the
 * document with and optionally register the content type with the system.
 */
public final class ViewWithDialog extends BaseDialog {
  private JLabel contentTypeLabel;
  private JLabel contentTypeValue;
  private MnemonicLabel defaultExtLabel;
  /**
   * Package-private so the listeners can read and update it directly.
   */
  JTextField extensionField;
  private MnemonicLabel appLabel;
  JTextField appField;
  private JButton browseButton;
  private MnemonicLabel paramsLabel;
  JTextField paramsField;
  JCheckBox alwaysUseBox;
  private JButton okButton;
  private JButton cancelButton;
  /**
   * Owner for the listeners' message boxes and file dialog.
   */
  JFrame parentFrame;
  String contentType;
  /**
   * Starts false; Cancel and window closing set it to true, and an OK that passes validation sets
   * it to false.
   */
  boolean cancelled = false;

  /**
   * Construct an instance
   */
  public ViewWithDialog(String contentType, JFrame parentFrame) {
    super(parentFrame, true);

    // Requires a non-null content type and a non-null frame.
    Asserts.assertWithMessage(contentType != null && parentFrame != null, null);

    this.parentFrame = parentFrame;

    setTitle("View Content Type With");
    setResizable(false);
    this.contentType = contentType;

    Container cp = getContentPane();
    // Absolute positioning: every bound is set in addNotify, so a component added here without
    // bounds set there gets no size.
    cp.setLayout(null);

    contentTypeLabel = new JLabel("Content type:");
    cp.add(contentTypeLabel);

    contentTypeValue = new JLabel(contentType);
    cp.add(contentTypeValue);

    defaultExtLabel = new MnemonicLabel("Default extension:");
    defaultExtLabel.bindMnemonic(KeyEvent.VK_D);
    cp.add(defaultExtLabel);

    extensionField = new JTextField(10);
    // The extension field has two focus listeners: one normalizes the dot when focus is lost, and
    // the other selects all when focus is gained.
    extensionField.addFocusListener(new ExtensionFocusListener(this));
    // One SelectAllOnFocus is shared by all three text fields because it acts on the event source.
    SelectAllOnFocus selectAllOnFocus = new SelectAllOnFocus(this);
    extensionField.addFocusListener(selectAllOnFocus);
    cp.add(extensionField);

    defaultExtLabel.setTarget(extensionField);

    appLabel = new MnemonicLabel("Application to use:");
    appLabel.bindMnemonic(KeyEvent.VK_A);
    cp.add(appLabel);

    appField = new JTextField(25);
    appField.addFocusListener(selectAllOnFocus);
    cp.add(appField);

    appLabel.setTarget(appField);

    browseButton = new JButton("Browse...");
    browseButton.setMnemonic(KeyEvent.VK_B);
    browseButton.addActionListener(new BrowseListener(this));
    cp.add(browseButton);

    paramsLabel = new MnemonicLabel("Parameters:");
    paramsLabel.bindMnemonic(KeyEvent.VK_P);
    cp.add(paramsLabel);

    paramsField = new JTextField(25);
    paramsField.addFocusListener(selectAllOnFocus);
    cp.add(paramsField);

    paramsLabel.setTarget(paramsField);

    alwaysUseBox = new JCheckBox("Always use this application to open this content type");
    // Checked by default, which matches the field's initial editable look; AlwaysUseToggleListener
    // reacts only to later clicks.
    alwaysUseBox.setSelected(true);
    alwaysUseBox.setMnemonic(KeyEvent.VK_L);
    alwaysUseBox.addActionListener(new AlwaysUseToggleListener(this));
    cp.add(alwaysUseBox);

    okButton = new JButton("OK");
    okButton.addActionListener(new OkListener(this));
    cp.add(okButton);

    cancelButton = new JButton("Cancel");
    setEscapeButton(cancelButton);
    cancelButton.addActionListener(new CancelListener(this));
    cp.add(cancelButton);

    // Closing the window counts as a cancel, like the Cancel button.
    addWindowListener(new WindowCloseListener(this));
  }

  /**
   * Runs when the dialog becomes displayable, so the preferred sizes reflect the real fonts. It
   * lays out the rows from top to bottom, sizes the dialog and centers it on the screen.
   */
  public final void addNotify() {
    super.addNotify();
    int border = 7;
    Dimension sz = null;

    // Layout the components, size the dialog to its preferred size and center it on the screen.
    sz = contentTypeLabel.getPreferredSize();
    contentTypeLabel.setBounds(border, border, sz.width, sz.height);

    // Fields line up in one column to the right of the widest of the four labels; for example,
    // label widths 80, 110, 120 and 75 give fieldXloc = 7 + 120 + 5 = 132.
    int maxLabelWidth = sz.width;

    Dimension szTypeValue = contentTypeValue.getPreferredSize();

    sz = defaultExtLabel.getPreferredSize();
    maxLabelWidth = Math.max(maxLabelWidth, sz.width);

    Dimension szDefaultExtLabel = sz;

    sz = appLabel.getPreferredSize();
    maxLabelWidth = Math.max(maxLabelWidth, sz.width);

    Dimension szAppLabel = sz;

    sz = paramsLabel.getPreferredSize();
    maxLabelWidth = Math.max(maxLabelWidth, sz.width);

    Dimension szParamsLabel = sz;

    int fieldXloc = border + maxLabelWidth + 5;
    contentTypeValue.setBounds(fieldXloc, border, szTypeValue.width, szTypeValue.height);

    // Each row starts below the previous one by that row's height plus a gap, and a row's label
    // and field share the same y.
    int labelY = border + szTypeValue.height + 10;
    defaultExtLabel.setBounds(border, labelY, szDefaultExtLabel.width, szDefaultExtLabel.height);
    sz = extensionField.getPreferredSize();
    extensionField.setBounds(fieldXloc, labelY, sz.width, sz.height);

    Dimension szExtensionField = sz;

    labelY += szExtensionField.height + 5;
    appLabel.setBounds(border, labelY, szAppLabel.width, szAppLabel.height);
    sz = appField.getPreferredSize();
    appField.setBounds(fieldXloc, labelY, sz.width, sz.height);

    Dimension szAppField = sz;

    sz = browseButton.getPreferredSize();
    labelY += szAppField.height + 7;
    // Right-aligns Browse under the application field.
    int xLoc = fieldXloc + szAppField.width - sz.width;
    browseButton.setBounds(xLoc, labelY, sz.width, sz.height);

    Dimension szBrowseButton = sz;

    labelY += szBrowseButton.height + 5;
    paramsLabel.setBounds(border, labelY, szParamsLabel.width, szParamsLabel.height);
    sz = paramsField.getPreferredSize();
    paramsField.setBounds(fieldXloc, labelY, sz.width, sz.height);

    Dimension szParamsField = sz;

    sz = alwaysUseBox.getPreferredSize();
    labelY += szParamsField.height + 5;
    alwaysUseBox.setBounds(border, labelY, sz.width, sz.height);

    Dimension szAlwaysUseBox = sz;

    Dimension szOkButton = okButton.getPreferredSize();
    Dimension szCancelButton = cancelButton.getPreferredSize();
    // Both buttons take the wider of the two widths so they match.
    int btnWidth = Math.max(szOkButton.width, szCancelButton.width);
    int btnHeight = szOkButton.height;

    labelY += szAlwaysUseBox.height + 10;
    // The buttons right-align with whichever ends further right, the application field or the
    // check box; for example, a field ending at 382, a box ending at 307 and btnWidth 70 put OK at
    // 382 - (140 + 5) = 237 and Cancel at 312.
    xLoc = Math.max(fieldXloc + szAppField.width, border + szAlwaysUseBox.width);
    xLoc -= (btnWidth << 1) + 5;

    okButton.setBounds(xLoc, labelY, btnWidth, btnHeight);

    xLoc += btnWidth + 5;
    cancelButton.setBounds(xLoc, labelY, btnWidth, szCancelButton.height);

    Insets i = getInsets();
    // The width runs to Cancel's right edge plus the border and the frame insets; the height runs
    // to the button row's bottom plus the border.
    Dimension dialogSize = new Dimension(
      i.left + i.right + xLoc + btnWidth + border, i.top + i.bottom + labelY + szCancelButton.height + border);

    // Centering uses integer halves, so a dialog larger than the screen gets negative coordinates.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setBounds(
      (screenSize.width - dialogSize.width) / 2,
      (screenSize.height - dialogSize.height) / 2,
      dialogSize.width,
      dialogSize.height);
  }

  /**
   * True means the user cancelled or closed the dialog; Win32Viewer checks this before any getter.
   */
  public final boolean inheritKeyBindings() {
    return cancelled;
  }

  /**
   * Null when cancelled or when 'always use' is unchecked, meaning no extension is to be
   * registered.
   */
  public final String getDefaultExtension() {
    return (cancelled || !alwaysUseBox.isSelected() ? null : extensionField.getText().trim());
  }

  /**
   * Null after a cancel; otherwise the trimmed path.
   */
  public final String getApplication() {
    return (cancelled ? null : appField.getText().trim());
  }

  public final String getParameters() {
    return (cancelled ? null : paramsField.getText().trim());
  }

  /**
   * Reads the check box directly, unlike the getters, so it still answers after a cancel.
   */
  public final boolean isAlwaysUse() {
    return alwaysUseBox.isSelected();
  }
}
