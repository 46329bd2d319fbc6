package org.ocpsoft.prettytime;

/**
 * Stand-in: the time-unit interface that org/ocpsoft/prettytime/b/c.java implements, under its
 * shortened name, which no PrettyTime package holds. The PrettyTime jar itself is used for real.
 */
public interface e {
    long a();

    long b();
}
