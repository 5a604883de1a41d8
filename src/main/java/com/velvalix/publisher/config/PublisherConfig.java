/*
 * SettingsStore for the publisher, read either from a given file with base URLs or from
 * publisher.ini.
 */
package com.velvalix.publisher.config;

import com.velvalix.shared.settings.SettingsStore;

import java.net.URL;

public final class PublisherConfig extends SettingsStore
{
    public PublisherConfig(String fileName, URL documentBase, URL codeBase)
    {
        super(fileName, documentBase, codeBase);
    }

    public PublisherConfig()
    {
        super("publisher.ini");
    }
}
