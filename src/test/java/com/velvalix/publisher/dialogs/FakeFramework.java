package com.velvalix.publisher.dialogs;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.Visualization;

import java.lang.reflect.Field;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JRootPane;

import sun.misc.Unsafe;

/**
 * Stands in for the running framework, which needs a server to open a map: while installed,
 * MainFrame.getProject() answers with a Visualization whose map spans the given dates, and the
 * frame's root pane (whose key bindings every dialog copies) is empty. uninstall puts back whatever
 * framework was there before.
 */
final class FakeFramework {
    private static MainFrame previous;

    static void install(Date created, Date modified) throws Exception {
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);

        MainFrame frame = (MainFrame) unsafe.allocateInstance(MainFrame.class);
        unsafe.putObject(frame, unsafe.objectFieldOffset(JFrame.class.getDeclaredField("rootPane")),
                new JRootPane());

        // Only the map's dates are read, so the project's own parts are left unbuilt.
        Visualization project = (Visualization) unsafe.allocateInstance(Visualization.class);
        set(Visualization.class, project, "createdDate", created);
        set(Visualization.class, project, "modifiedDate", modified);
        set(MainFrame.class, frame, "project", project);
        previous = MainFrame.getInstance();
        set(MainFrame.class, null, "instance", frame);
    }

    static void uninstall() throws Exception {
        set(MainFrame.class, null, "instance", previous);
        previous = null;
    }

    private static void set(Class type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
