// Bukkit API stand-in, not the real thing: damage taken by an entity.
package org.bukkit.event.entity;

import org.bukkit.event.Event;

public class EntityDamageEvent extends Event {
	public enum DamageCause {
		FALL
	}

	private final Object entity;
	private final DamageCause cause;

	public EntityDamageEvent(Object entity, DamageCause cause) {
		this.entity = entity;
		this.cause = cause;
	}

	public Object getEntity() {
		return entity;
	}

	public DamageCause getCause() {
		return cause;
	}
}
