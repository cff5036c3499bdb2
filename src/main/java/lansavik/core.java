/*
 * Exposes Java entry points and Object overrides that forward to Clojure functions held in vars of
 * the namespace "git-wrapper.core". Class initialization interns the six vars first, then loads
 * the "/lansavik/core" resource through clojure.core/load. Each method reads its var at call time.
 * If the var is unbound, the static methods throw UnsupportedOperationException and the instance
 * methods fall back to Object's behaviour.
 */
package lansavik;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

public class core
{
    private static final Var main__var;
    private static final Var fetchLite__var;
    private static final Var equals__var;
    private static final Var toString__var;
    private static final Var hashCode__var;
    private static final Var clone__var;

    static {
        // Interning creates each var even if the load never binds it, so the isBound checks below
        // report false instead of failing.
        main__var = Var.internPrivate("git-wrapper.core", "-main");
        fetchLite__var = Var.internPrivate("git-wrapper.core", "-fetchLite");
        equals__var = Var.internPrivate("git-wrapper.core", "-equals");
        toString__var = Var.internPrivate("git-wrapper.core", "-toString");
        hashCode__var = Var.internPrivate("git-wrapper.core", "-hashCode");
        clone__var = Var.internPrivate("git-wrapper.core", "-clone");
        // This runs during class initialization, so a failure here surfaces on first use of core.
        RT.var("clojure.core", "load").invoke("/lansavik/core");
    }

    public static void fetchLite(final String path, final String gitURI, final String branch) {
        // The var is read on every call, so a new binding takes effect without reloading the
        // class.
        final IFn fetchLite = (IFn)(fetchLite__var.isBound() ? fetchLite__var.get() : null);
        if (fetchLite != null) {
            fetchLite.invoke(path, gitURI, branch);
        }
        else {
            throw new UnsupportedOperationException("fetchLite (git-wrapper.core/-fetchLite not defined?)");
        }
    }

    public static void main(final String[] args) {
        final IFn main = (IFn)(main__var.isBound() ? main__var.get() : null);
        if (main != null) {
            // The array becomes a seq spread as separate arguments; an empty array gives a null
            // seq, so the function receives no arguments.
            main.applyTo(RT.seq(args));
        }
        else {
            throw new UnsupportedOperationException("git-wrapper.core/-main not defined");
        }
    }

    public Object clone() {
        try {
            final IFn clone = (IFn)(clone__var.isBound() ? clone__var.get() : null);
            return (clone != null) ? clone.invoke(this) : super.clone();
        }
        catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    public int hashCode() {
        final IFn hashCode = (IFn)(hashCode__var.isBound() ? hashCode__var.get() : null);
        // The function must return a Number; it is narrowed to int, so a long result keeps only
        // its low 32 bits.
        return (hashCode != null) ? ((Number)hashCode.invoke(this)).intValue() : super.hashCode();
    }

    public String toString() {
        final IFn toString = (IFn)(toString__var.isBound() ? toString__var.get() : null);
        return (String)((toString != null) ? toString.invoke(this) : super.toString());
    }

    public boolean equals(final Object obj) {
        final IFn equals = (IFn)(equals__var.isBound() ? equals__var.get() : null);
        // The cast unboxes the result, so the function must return a Boolean; null or another type
        // throws.
        return (boolean)((equals != null) ? equals.invoke(this, obj) : super.equals(obj));
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable x) throws T {
        throw (T)x;
    }
}
