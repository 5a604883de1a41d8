package com.velvalix.shared.framework;

import javax.activation.CommandObject;

/**
 * The target for execution of a command
 */
public interface CommandTarget extends CommandObject
{
}
