/*
 * Finds database folders named bfolders.db or bfolders.db2 at the top of mounted volumes and
 * reports each one as a file-system PeerInfo. The constructor classifies the OS once from the
 * os.name property. probe then picks candidate volumes for that OS, checks each for the two folder
 * names, and returns one PeerInfo per existing directory, tagged with the interop version given at
 * construction. On an OS classified as UNKNOWN the list is empty.
 */
package com.fensalix.db.discovery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileSystemDiscovery {
    private int interopVersion;
    private OperatingSystem osType = OperatingSystem.UNKNOWN;

    public FileSystemDiscovery(int interopVersion) {
        this.interopVersion = interopVersion;
        // The checks run in order on the lowercased name, so the first match wins. For example,
        // "Windows 10" becomes "windows 10", contains "win" and gives WINDOWS; a name that matches
        // none of the checks stays UNKNOWN.
        String osName = System.getProperty("os.name").toLowerCase();

        if (osName.indexOf("win") > -1) {
            osType = OperatingSystem.WINDOWS;
        }
        else if (osName.indexOf("mac") > -1) {
            osType = OperatingSystem.MAC;
        }
        else if (osName.indexOf("linux") > -1) {
            osType = OperatingSystem.LINUX;
        }
    }

    /**
     * The peer's name is the folder path and its host is the folder's file URI. For example,
     * /Volumes/USB/bfolders.db gives the host file:/Volumes/USB/bfolders.db/, because toURI adds a
     * trailing slash for directories.
     */
    private void addIfDirectory(ArrayList<PeerInfo> aryResult, String fileInfoStr, File f) {
        if (f.exists() && f.isDirectory()) {
            String uri = f.toURI().toString();
            aryResult.add(PeerInfo.createDiscoveredOnFileSystem(fileInfoStr, uri, interopVersion));
        }
    }

    public List<PeerInfo> probe() {
        // get the list of all volumes to be considered for probing
        ArrayList<File> aryFiles = new ArrayList<File>(10);
        if (osType == OperatingSystem.WINDOWS) {
            File[] roots = File.listRoots();
            for (File root : roots) {
                String rootPath = root.getPath().toLowerCase();

                // Drive roots starting with a: or b: are skipped before isDirectory is ever called
                // on them.
                if (rootPath.startsWith("a:"))
                    continue;
                if (rootPath.startsWith("b:"))
                    continue;

                if (root.isDirectory()) {
                    aryFiles.add(root);
                }
            }
        }
        else if (osType == OperatingSystem.MAC || osType == OperatingSystem.LINUX) {
            // Mac volumes are the children of /Volumes and Linux volumes the children of /media;
            // entries whose lowercased path starts with the floppy prefix, and entries that are
            // not directories, are left out.
            String scanPrefix = osType == OperatingSystem.MAC ? "/Volumes" : "/media";
            File scanRoot = new File(scanPrefix);
            if (scanRoot.isDirectory()) {
                File[] files = scanRoot.listFiles();
                for (File f : files) {
                    String p = f.getPath().toLowerCase();
                    if (osType == OperatingSystem.MAC) {
                        if (p.startsWith("/volumes/floppy"))
                            continue;

                        if (f.isDirectory()) {
                            aryFiles.add(f);
                        }
                    }
                    else {
                        if (p.startsWith("/media/floppy"))
                            continue;

                        if (f.isDirectory()) {
                            aryFiles.add(f);
                        }
                    }
                }
            }
        }

        // now check all selected volumes
        ArrayList<PeerInfo> aryResult = new ArrayList<PeerInfo>(10);

        for (File root : aryFiles) {
            // check if "bfolders.db" or "bfolders.db2" exists as a directory under this root
            // and if it does, add it to the result list.
            File f = new File(root, "bfolders.db");
            addIfDirectory(aryResult, f.getPath(), f);

            f = new File(root, "bfolders.db2");
            addIfDirectory(aryResult, f.getPath(), f);
        }

        return aryResult;
    }

    static enum OperatingSystem  {
        WINDOWS,
        MAC,
        LINUX,
        UNKNOWN;

        public static OperatingSystem parse(String name) {
            return Enum.valueOf(OperatingSystem.class, name);
        }

        public static OperatingSystem[] getAll() {
            return values().clone();
        }
    }

}
