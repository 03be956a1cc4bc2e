/*
 * Singleton that answers library-level queries: the names of the data and reader profiles held by
 * ProfileManager, and a refreshed LibraryInformation. Each public method and the constructor first
 * run the same reflective call on a class obtained from DexLoader, rethrowing whatever it raises
 * unchecked, before doing their own work.
 */
package com.sylatix.terminalsdk.internal;

import com.sylatix.terminalsdk.LibraryServicesInterface;
import com.sylatix.terminalsdk.exception.LibraryUncheckedException;
import com.sylatix.terminalsdk.objects.LibraryInformation;

import java.util.HashSet;
import java.util.Set;

public final class LibraryServicesImpl implements LibraryServicesInterface {

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static LibraryServicesImpl instance;

    @Override
    public Set<String> getAvailableActivateProfiles() {
        // Reflection wraps exceptions from the invoked method in InvocationTargetException, so the
        // cause is unwrapped and rethrown unchanged; a throwable with no cause propagates as it
        // is.
        try {
            ((Class<?>) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", (Class<?>[]) null).invoke(null, (Object[]) null);
        } catch (Throwable t) {
            Throwable cause = t.getCause();
            throw sneakyThrow(cause != null ? cause : t);
        }
        try{
            // Called only to test for failure: if ProfileManager cannot be obtained it throws
            // LibraryUncheckedException and an empty set is returned instead.
            ProfileManager.getInstance();
        }catch (LibraryUncheckedException ex){
            return new HashSet<>();
        }
        // getInstance is called a second time here; the result is the key set of dataProfiles.
        return ProfileManager.getInstance().dataProfiles.keySet();
    }

    @Override
    public final Set<String> getAvailableReaderProfiles() {
        try {
            ((Class<?>) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", (Class<?>[]) null).invoke(null, (Object[]) null);
        } catch (Throwable t) {
            Throwable cause = t.getCause();
            throw sneakyThrow(cause != null ? cause : t);
        }
        try{
            ProfileManager.getInstance();
        }catch (LibraryUncheckedException ex){
            return new HashSet<>();
        }
        // Same as the data-profile case, but returns the key set of readerProfiles.
        return ProfileManager.getInstance().readerProfiles.keySet();
    }

    @Override
    public final LibraryInformation getLibraryInformation() {
        try {
            ((Class<?>) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", (Class<?>[]) null).invoke(null, (Object[]) null);
        } catch (Throwable t) {
            Throwable cause = t.getCause();
            throw sneakyThrow(cause != null ? cause : t);
        }
        LibraryInformation information = LibraryInformation.getInstance();
        // The shared instance is refreshed before it is returned, so each call gives current
        // values.
        information.refreshLibraryInformation();
        return information;
    }

    @Override
    public final String toString() {
        return super.toString();
    }

    public static final LibraryServicesImpl getInstance() {
        if (instance == null) {
            instance = new LibraryServicesImpl();
        }

        return instance;
    }

    private LibraryServicesImpl() {
        try {
            ((Class<?>) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", (Class<?>[]) null).invoke(null, (Object[]) null);
        } catch (Throwable t) {
            Throwable cause = t.getCause();
            throw sneakyThrow(cause != null ? cause : t);
        }
    }

    /**
     * Throws a checked throwable without declaring it; the RuntimeException return type lets
     * callers write throw sneakyThrow(...) so the compiler treats the path as ending.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
