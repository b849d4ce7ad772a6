package stubs.drone;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the drone's SD card (the camera module's file list, send and delete), as the app's
 * remote album asks for it. TCP 8888 (shared with the control link): a client whose first bytes
 * are 00..09, a command twice (21 count, 22 list, 23 send, 24 delete), the argument's length (one
 * byte) and the argument (UTF-8) gets one answer framed like the photo: FF FF, the length (4 bytes,
 * low byte first; -1 when refused) and the bytes.
 * <ul>
 * <li>count "video"|"photo": the number of files, as text.</li>
 * <li>list "KIND PAGE SIZE": page PAGE (from 1) of SIZE files (0: all), newest first, one line each:
 * path TAB size TAB thumbnail path (a photo is its own thumbnail; a video's is DCIM/THUMB/name.jpg).</li>
 * <li>send PATH: the file's bytes. delete PATH: the file and its thumbnail are removed; empty answer.</li>
 * </ul>
 * The card is the folder {@link #root} (system property drone.sd, else a new temporary folder
 * holding three videos with thumbnails and three photos of the camera's picture).
 */
public final class DroneSdCard {

    public static File root;

    private DroneSdCard() {
    }

    /** Serves a TCP client whose first bytes (head) are an SD card request; false for any other. */
    public static boolean accept(Socket socket, byte[] head) {
        if (head.length < 13 || head[0] != 0 || head[10] != head[11] || head[10] < 0x21 || head[10] > 0x24) {
            return false;
        }
        StandInDrone.thread("drone-sd-client", () -> serve(socket, head));
        return true;
    }

    private static void serve(Socket socket, byte[] head) {
        try (Socket s = socket) {
            byte[] arg = new byte[head[12] & 0xFF];
            int have = Math.min(arg.length, head.length - 13);
            System.arraycopy(head, 13, arg, 0, have);
            new DataInputStream(s.getInputStream()).readFully(arg, have, arg.length - have);
            DroneVideo.reply(s.getOutputStream(), answer(head[10], new String(arg, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            // client gone
        }
    }

    private static synchronized byte[] answer(int command, String arg) throws IOException {
        File card = card();
        String[] words = arg.split(" ");
        switch (command) {
            case 0x21:
                return String.valueOf(files(card, words[0]).size()).getBytes(StandardCharsets.UTF_8);
            case 0x22: {
                List<File> files = files(card, words[0]);
                int page = Integer.parseInt(words[1]);
                int size = Integer.parseInt(words[2]);
                int from = size == 0 ? 0 : Math.min(files.size(), (page - 1) * size);
                int to = size == 0 ? files.size() : Math.min(files.size(), from + size);
                StringBuilder list = new StringBuilder();
                for (File f : files.subList(from, to)) {
                    File thumb = thumbnail(card, f);
                    list.append(path(card, f)).append('\t').append(f.length()).append('\t')
                            .append(thumb.exists() ? path(card, thumb) : "").append('\n');
                }
                return list.toString().getBytes(StandardCharsets.UTF_8);
            }
            case 0x23: {
                File f = new File(card, arg);
                return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
            }
            default: {
                File f = new File(card, arg);
                if (!f.isFile()) {
                    return null;
                }
                File thumb = thumbnail(card, f);
                if (!thumb.equals(f)) {
                    thumb.delete();
                }
                return f.delete() ? new byte[0] : null;
            }
        }
    }

    private static List<File> files(File card, String kind) {
        File[] files = new File(card, kind.equals("photo") ? "DCIM/PHOTO" : "DCIM/VIDEO").listFiles(File::isFile);
        List<File> list = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        list.sort(Comparator.comparingLong(File::lastModified).reversed().thenComparing(File::getName));
        return list;
    }

    private static File thumbnail(File card, File f) {
        if (f.getParentFile().getName().equals("PHOTO")) {
            return f;
        }
        String name = f.getName();
        return new File(card, "DCIM/THUMB/" + name.substring(0, name.lastIndexOf('.')) + ".jpg");
    }

    private static String path(File card, File f) {
        return f.getAbsolutePath().substring(card.getAbsolutePath().length());
    }

    private static File card() throws IOException {
        if (root == null) {
            String dir = System.getProperty("drone.sd");
            root = dir != null ? new File(dir) : fill(Files.createTempDirectory("drone-sd").toFile());
        }
        return root;
    }

    /** Three short videos (H.264 of the camera's picture) with thumbnails, and three photos. */
    private static File fill(File card) throws IOException {
        for (String dir : new String[]{"DCIM/VIDEO", "DCIM/THUMB", "DCIM/PHOTO"}) {
            new File(card, dir).mkdirs();
        }
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 3; i++) {
            ByteArrayOutputStream video = new ByteArrayOutputStream();
            for (int frame = 0; frame < 5; frame++) {
                video.write(DroneVideo.H264.frame(DroneVideo.picture()));
            }
            String name = String.format("%04d", i);
            write(new File(card, "DCIM/VIDEO/VID_" + name + ".h264"), video.toByteArray(), now - i * 60000L);
            write(new File(card, "DCIM/THUMB/VID_" + name + ".jpg"), DroneVideo.photo(), now);
            write(new File(card, "DCIM/PHOTO/IMG_" + name + ".jpg"), DroneVideo.photo(), now - i * 60000L);
        }
        return card;
    }

    private static void write(File f, byte[] data, long time) throws IOException {
        Files.write(f.toPath(), data);
        f.setLastModified(time);
    }
}
