// Bukkit API stand-in, not the real thing: a loaded plug-in.
package org.bukkit.plugin;

public interface Plugin {
}
