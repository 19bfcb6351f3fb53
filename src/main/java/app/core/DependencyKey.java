/*
 * Identifies a dependency by its type and a qualifier class; UnqualifiedKey marks the absence of a
 * qualifier.
 */
package app.core;

public final class DependencyKey {
	public final Class qualifier;
	public final Class type;

	public DependencyKey(Class qualifier, Class type) {
		this.qualifier = qualifier;
		this.type = type;
	}

	public static DependencyKey unqualified(Class type) {
		return new DependencyKey(UnqualifiedKey.class, type);
	}

	/**
	 * Two keys are equal only when both are exactly DependencyKey and share type and qualifier,
	 * consistent with hashCode.
	 */
	@Override
	public final boolean equals(Object object) {
		if (this == object) {
			return true;
		} else if (object != null && DependencyKey.class == object.getClass()) {
			DependencyKey key = (DependencyKey) object;
			if (this.type.equals(key.type)) {
				return this.qualifier.equals(key.qualifier);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public final int hashCode() {
		return this.type.hashCode() * 31 + this.qualifier.hashCode();
	}

	@Override
	public final String toString() {
		Class type = this.type;
		Class qualifier = this.qualifier;
		return qualifier == UnqualifiedKey.class ? type.getName() : "@" + qualifier.getName() + " " + type.getName();
	}
}
