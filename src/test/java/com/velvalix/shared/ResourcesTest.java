package com.velvalix.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every message key and every bundled resource path that the code names can be loaded. */
class ResourcesTest {
   private static final Pattern KEY = Pattern.compile("([\\w.]+)\\s*\\.\\s*getMessages\\(\\)\\s*\\.\\s*getString\\s*\\(\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
   private static final Pattern PATH = Pattern.compile("\"(/com/velvalix/[\\w/]+\\.(?:gif|jpg|ini))\"|(getResourcePath|getAppResourceDir)\\(\\)\\s*\\+\\s*\"(\\w+\\.gif)\"");

   @Test
   void everyKeyAndResourceTheCodeNamesLoads() throws IOException {
      List<String> missing = new ArrayList<>();
      try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
         for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
            String source = new String(Files.readAllBytes(file), "UTF-8");
            boolean publisher = source.contains("import com.velvalix.publisher.Messages;") || source.startsWith("package com.velvalix.publisher;");
            Matcher key = KEY.matcher(source);
            while (key.find()) {
               String owner = key.group(1);
               ResourceBundle bundle = owner.startsWith("com.velvalix.publisher") || publisher && owner.equals("Messages") ? com.velvalix.publisher.Messages.getMessages() : Messages.getMessages();
               try {
                  bundle.getString(key.group(2));
               } catch (MissingResourceException e) {
                  missing.add(file.getFileName() + ": " + key.group(2));
               }
            }
            Matcher path = PATH.matcher(source);
            while (path.find()) {
               String name = path.group(1) != null ? path.group(1)
                  : (path.group(2).equals("getResourcePath") ? "/com/velvalix/shared/resources/" : "/com/velvalix/publisher/resources/") + path.group(3);
               if (ResourcesTest.class.getResource(name) == null) {
                  missing.add(file.getFileName() + ": " + name);
               }
            }
         }
      }
      assertEquals(List.of(), missing);
   }
}
