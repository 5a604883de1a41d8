/*
 * Formatted text field that edits a date through the given format, starting from the given date.
 */
package com.velvalix.shared.ui2;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;

public final class DateField extends JFormattedTextField
{

	public DateField(Date date, DateFormat format)
	{
		super(format);
		setValue(date);
	}

}
