package app.html;

import java.io.FileDescriptor;
import java.lang.reflect.Member;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.Permission;

/**
 * Callers judged local get every permission. These are system code, or code whose security context
 * is a file URL. Other code is refused file, process and socket-listen access, and may connect
 * only to its own host.
 */
final class SandboxSecurityManager extends SecurityManager
{


    /** class of the loader that loaded this security manager */
    private Class loaderClass = null;


    /** the runtime's platform and class-path loaders, taken before this manager is installed:
        looking them up during a check would load ClassLoader through a loader that calls the
        check again */
    private ClassLoader platformLoader = ClassLoader.getPlatformClassLoader();
    private ClassLoader systemLoader = ClassLoader.getSystemClassLoader();


    /** true while checkSameHost resolves host names */
    private boolean inCheck = false;


    /**
     * Stores the type of this manager's loader. Stack classes loaded by that loader type are
     * skipped, the same as system classes. If the bootstrap loader loaded this manager, only null
     * loaders are skipped.
     */
    public SandboxSecurityManager()
    {
        ClassLoader loader;
        if( ( loader = getClass().getClassLoader() ) != null )
            loaderClass = loader.getClass();
    }

    public final Object getSecurityContext()
    {
        ClassLoader loader;
        if( ( loader = currentClassLoader() ) instanceof UrlClassLoader )
            return UrlClassLoader.getBaseUrl( currentClassLoader() );
        return null;
    }


    /** check if the caller is system code or was loaded from a file URL */
    private boolean isLocalCaller()
    {
        // -1 means no class on the stack has a loader other than the skipped kinds.
        switch( classLoaderDepth() )
        {
            case (-1): // System classloader ?
                return true;
        }

        // if it comes from a local url accept it
        Object context;
        if( ( context = getSecurityContext() ) != null &&
                context instanceof URL )
        {

            // Only the "file" protocol counts as local; any other URL is remote.
            if( ( (URL) context ).getProtocol().equals( "file" ) )
            {
                return true;
            }
        }
        return false;
    }

    // all the security manager methods

    /** check if ok to create classloader */
    public final synchronized void checkCreateClassLoader()
    {
        // This check applies only when the first loaded class is exactly at depth 2. Every other
        // depth passes.
        if( classLoaderDepth() != 2 )
            return;
        if( !isLocalCaller() )
            throw new SecurityError( "classloader" );
    }


    /** any thread may be modified */
    public final synchronized void checkAccess( Thread t )
    {
    }


    /** any thread group may be modified */
    public final synchronized void checkAccess( ThreadGroup g )
    {
    }


    /** check if ok to exit with the given status code */
    public final synchronized void checkExit( int status )
    {
        if( !isLocalCaller() )
            throw new SecurityError( "exit", String.valueOf( status ) );
    }


    /** check if ok to execute the given process */
    public final synchronized void checkExec( String cmd )
    {
        if( !isLocalCaller() )
            throw new SecurityError( "exec", cmd );
    }


    /** check if ok to dynamically load the indicated library file */
    public final synchronized void checkLink( String lib )
    {
        // Depth 2 or 3 is refused without consulting isLocalCaller, so file-URL code is refused
        // too.
        switch( classLoaderDepth() )
        {
            case (2):
            case (3):
                throw new SecurityError( "link", lib );
            default:
                return;
        }
    }


    /** check if ok to properties in general */
    public final synchronized void checkPropertiesAccess()
    {
        if( classLoaderDepth() == 2 )
            throw new SecurityError( "properties" );
    }


    /** check if ok to read a specific property */
    public final synchronized void checkPropertyAccess( String key )
    {

        if( isLocalCaller() )
            return;

        // At depth 2 a key passes if the system property "ice." plus the key is "true", e.g.
        // "ice.user.home".
        if( classLoaderDepth() == 2 &&
                "true".equalsIgnoreCase( System.getProperty( "ice." + key ) ) )
            return;
        if( key.equals( "ice.iblite.verbose" ) )
            return;

        // only these properties are denied
        if( !key.equals( "java.home" ) &&
                !key.equals( "java.class.path" ) &&
                !key.equals( "user.name" ) &&
                !key.equals( "user.home" ) &&
                !key.equals( "user.dir" ) )
        {
            return;
        }

        // Only java.home, java.class.path, user.name, user.home and user.dir reach here.
        throw new SecurityError( "properties attempt to access " + key );
    }


    /** check if ok to read the given file */
    public final synchronized void checkRead( String file )
    {
        if( !isLocalCaller() )
            throw new SecurityError( "file.read", file );
    }


    /** check if ok to read the given file in the given context */
    public final void checkRead( String file, Object context )
    {
        if( !isLocalCaller() )
            throw new SecurityError( "file.read", file );
    }


    /** check if ok to write the given file */
    public final synchronized void checkWrite( String file )
    {
        if( !isLocalCaller() )
            throw new SecurityError( "file.write", file );
    }


    /** check if ok to delete the given file */
    public final void checkDelete( String file )
    {
        if( !isLocalCaller() )
            throw new SecurityError( "file.delete", file );
    }


    /** check if ok to read the given file's fd */
    public final synchronized void checkRead( FileDescriptor fd )
    {
        // The socket stream classes may also pass. An invalid descriptor is refused even for local
        // callers.
        if( isLocalCaller() || inClass( "java.net.SocketInputStream" ) )
            if( fd.valid() )
                return;
        throw new SecurityError( "fd.read" );
    }


    /** check if ok to write to the given file's fd */
    public final synchronized void checkWrite( FileDescriptor fd )
    {
        if( isLocalCaller() || inClass( "java.net.SocketOutputStream" ) )
            if( fd.valid() )
                return;
        throw new SecurityError( "fd.write" );
    }


    /** check if ok to listen on the given socket */
    public final synchronized void checkListen( int port )
    {
        if( !isLocalCaller() )
            throw new SecurityError( "socket.listen", String.valueOf( port ) );
    }


    /** check if ok to accept a connection on the given socket */
    public final synchronized void checkAccept( String host, int port )
    {
        if( !isLocalCaller() )
            throw new SecurityError( "socket.accept", host + ":" + String.valueOf( port ) );
    }


    /** check if ok to use multicast operations */
    public final void checkMulticast( InetAddress maddr )
    {
        if( !isLocalCaller() )
            throw new SecurityError( "checkmulticast" );
    }


    /** check if ok to use multicast operations at the given time to live */
    public final void checkMulticast( InetAddress maddr, byte ttl )
    {
        if( !isLocalCaller() )
            throw new SecurityError( "checkmulticast" );
    }


    /** check if ok to connect to the indicated host/socket */
    public final synchronized void checkConnect( String host, int port )
    {
        if( isLocalCaller() )
            return;

        Object context;
        // Remote code without a URL context may not connect anywhere.
        if( ( context = getSecurityContext() ) == null ||
                !( context instanceof URL ) )
            throw new SecurityError( "checkConnect", "To " + host + ":" + port );
        else
            checkSameHost( ( (URL) context ).getHost(), host );
    }


    private synchronized void checkSameHost( String gotten, String host )
    {
        try
        {
            // Set while names are resolved, and cleared in finally whether the check passes or
            // throws.
            inCheck = true;
            // An exact name match skips the address lookup.
            if( gotten.equals( host ) )
                return;
            try
            {
                InetAddress address1;
                address1 = InetAddress.getByName( host );
                InetAddress address2;
                address2 = InetAddress.getByName( gotten );
                // Names that differ pass only if they resolve to the same address. A name that
                // cannot be resolved is refused.
                if( address2.equals( address1 ) )
                    return;
                throw new SecurityError( "checkConnect", "To " + host + " From " + gotten +
                        "\nURL = " + getSecurityContext() );
            }
            catch( UnknownHostException exception )
            {
                throw new SecurityError( "checkConnect", "To " + host + " From " + gotten );
            }
        }
        finally
        {
            inCheck = false;
        }
    }


    /** check if it is ok to allow communication with the indicated host/socket
        from the given URL */

    public final void checkConnect( String host, int port, Object context )
    {
        // The caller's own check runs first, and the given context is checked on top of it.
        checkConnect( host, port );

        if( context == null )
            return;

        if( context instanceof URL )
            checkSameHost( ( (URL) context ).getHost(), host );
        else
            throw new SecurityError( "checkConnect (unknown context)", "To " + host );
    }


    /** check if ok to open top level windows */
    public final synchronized boolean checkTopLevelWindow( Object window )
    {
        // Refusal here returns false instead of throwing.
        if( !isLocalCaller() )
            return false;
        return true;
    }


    /** check if ok to access the object with this package name */
    public final synchronized void checkPackageAccess( String p_name )
    {
        if( isLocalCaller() )
            return;

        // Each dotted prefix is checked, but not the full name. For "a.b.c" the properties checked
        // are for "a" and "a.b".
        for( int dot = p_name.indexOf( '.' ); dot > 0;
             dot = p_name.indexOf( '.', dot + 1 ) )
        {
            String check = p_name.substring( 0, dot );
            if( Boolean.getBoolean( "package.restrict.access." + check ) )
                throw new SecurityError( "checkpackageaccess", p_name );
        }
    }


    /** check if a given classloader can define classes in this package */
    public final synchronized void checkPackageDefinition( String p_name )
    {
        if( isLocalCaller() )
            return;

        for( int dot = p_name.indexOf( '.' ); dot > 0;
             dot = p_name.indexOf( '.', dot + 1 ) )
        {
            String check = p_name.substring( 0, dot );
            if( Boolean.getBoolean( "package.restrict.definition." + check ) )
                throw new SecurityError( "checkpackagedefinition", p_name );
        }
    }


    /** check if a Socket or ServerSocket factory can be set */
    public final synchronized void checkSetFactory()
    {
        if( classLoaderDepth() != 2 )
            return;
        if( !isLocalCaller() )
            throw new SecurityError( "cannotsetfactory" );
    }


    /** check if a given print job can be created */
    public final void checkPrintJobAccess()
    {
        if( !isLocalCaller() )
            throw new SecurityError( "getPrintJob" );
    }


    /** check if a non-default system clipboard's contents can be seen */
    public final void checkSystemClipboardAccess()
    {
        if( !isLocalCaller() )
            throw new SecurityError( "checksystemclipboardaccess" );
    }


    /** check if a non-default system event queue's contents can be seen */
    public final void checkAwtEventQueueAccess()
    {
        if( !isLocalCaller() )
            throw new SecurityError( "checkawteventqueueaccess" );
    }


    /** check if the member type of the given class can be seen */
    public final void checkMemberAccess( Class clazz, int which )
    {
        ClassLoader loader;
        // Public members are always visible. Others need the current loader to be the class's
        // loader, or no loaded class on the stack.
        if( which == Member.PUBLIC )
            return;
        if( ( loader = currentClassLoader() ) != null )
            if( loader != clazz.getClassLoader() )
                throw new SecurityError( "checkmemberaccess" );
    }


    /** check if the indicated security action can be performed */
    public final void checkSecurityAccess( String perm )
    {
        if( !isLocalCaller() )
            throw new SecurityError( "checksecurityaccess", perm );
    }


    public final ThreadGroup getThreadGroup()
    {
        ThreadGroup group;
        ClassLoader loader;
        if( ( loader = currentClassLoader() ) != null &&
                loader instanceof UrlClassLoader )
        {
            UrlClassLoader urlloader;
            // Classes from a UrlClassLoader get their loader's thread group.
            group = ( urlloader = (UrlClassLoader) loader ).getThreadGroup();
        }
        else
            group = super.getThreadGroup();
        return group;
    }


    /**
     * The checks above decide; any other permission is granted. Newer runtimes route most checks
     * through this method instead of the check methods above, so without it every one would fall
     * to the installed policy and be refused to application code.
     */
    public final void checkPermission( Permission perm )
    {
    }


    /** check if a method of the named class is on the call stack */
    private boolean inClass( String name )
    {
        Class contexts[] = getClassContext();

        for( int i = 0; i < contexts.length; i++ )
            if( contexts[ i ].getName().equals( name ) )
                return true;
        return false;
    }


    /** get the class loader of the current loaded class, or null if there is none */
    public final ClassLoader currentClassLoader()
    {
        Class clazz;
        if( ( clazz = currentLoadedClass() ) == null )
            return null;
        return clazz.getClassLoader();
    }


    /** get the first class on the call stack whose loader is non-null, not the
        runtime's platform or class-path loader and not of the type that loaded this
        security manager, or null if there is none */
    public final Class currentLoadedClass()
    {
        Object clazz = null;
        Class contexts[] = getClassContext();

        // go through all classes and find the one non-null
        // class loader that is not of the class loader type
        // that loaded this security manager (if we know it)

        for( int i = 0; i < contexts.length; i++ )
            if( ( ( clazz = contexts[ i ].getClassLoader() ) != null ) &&
                    ( clazz.getClass() != loaderClass ) && clazz != platformLoader && clazz != systemLoader )
                return contexts[ i ];
        return null;
    }


    /** get the stack position, minus one, of the first class whose loader is
        non-null, not the runtime's platform or class-path loader and not of the type that
        loaded this security manager;
        -1 if there is none */
    public final int classLoaderDepth()
    {
        Object clazz = null;
        Class contexts[] = getClassContext();

        // The result is the stack index minus one, so index 3 gives depth 2.
        for( int i = 0; i < contexts.length; i++ )
            if( ( ( clazz = contexts[ i ].getClassLoader() ) != null ) &&
                    ( clazz.getClass() != loaderClass ) && clazz != platformLoader && clazz != systemLoader )
                return i - 1;
        return -1;
    }


}
