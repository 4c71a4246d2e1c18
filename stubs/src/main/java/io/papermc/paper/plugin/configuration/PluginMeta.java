// Stand-in for Paper's PluginMeta: only the members AldaNex calls.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getVersion();
}
