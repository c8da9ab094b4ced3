import java.io.InputStream;
import java.nio.file.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step, run with the JDK's source launcher (java OpenCvNative.java JAR OUTDIR NAME) by
 * exec-maven-plugin: takes the JVM OpenCV library that org.openpnp:opencv serves for this
 * machine (linux x86_64 or ARMv8) out of its jar and writes it as OUTDIR/lib<NAME>.so, so that
 * System.loadLibrary(NAME) finds it on java.library.path (the code loads "opencv_java3").
 */
public class OpenCvNative {
  public static void main(String[] args) throws Exception {
    if (args.length != 3) throw new IllegalArgumentException("usage: OpenCvNative JAR OUTDIR NAME");
    String arch = System.getProperty("os.arch");
    String dir = switch (arch) {
      case "amd64", "x86_64" -> "x86_64";
      case "aarch64", "arm64" -> "ARMv8";
      default -> throw new IllegalStateException("no OpenCV library in the jar for linux " + arch);
    };
    Path out = Paths.get(args[1]).resolve("lib" + args[2] + ".so");
    try (ZipFile jar = new ZipFile(args[0])) {
      ZipEntry entry = null;
      for (var e = jar.entries(); e.hasMoreElements(); ) {
        ZipEntry z = e.nextElement();
        if (z.getName().startsWith("nu/pattern/opencv/linux/" + dir + "/") && z.getName().endsWith(".so")) entry = z;
      }
      if (entry == null) throw new IllegalStateException("no nu/pattern/opencv/linux/" + dir + "/*.so in " + args[0]);
      if (Files.isRegularFile(out) && Files.size(out) == entry.getSize()) return;
      Files.createDirectories(out.getParent());
      try (InputStream in = jar.getInputStream(entry)) {
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
      System.out.println("OpenCvNative: " + entry.getName() + " -> " + out);
    }
  }
}
