// Stand-in (part of StandInServer): the supporter's file-transfer window, as console commands.
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.jallanor.anysupport.core.AnySupportProtocol.ftCommand;
import net.jallanor.anysupport.ui.customize.CustomResource;

/**
 * Part of the stand-in server (see StandInServer): the supporter's file-transfer window, which
 * cannot be had here, as console commands. It speaks filetransfer.FileTransfer's protocol
 * (core.AnySupportProtocol.ftCommand; numbers little-endian, names UTF-16LE) on the links that
 * the phone opens to the relay: the command socket, after mobile-extension sub-command 1, and the
 * data socket, after command 14 on the command socket.
 *
 * <pre>
 * ft                                start: the phone opens its command socket
 * ls                                list the phone's current folder (11)
 * cd PATH                           a name, "..", or from "/" a whole path (7)
 * mkdir NAME | rmdir NAME | rm NAME | rename OLD NEW      (3, 5, 6, 4)
 * put LOCAL [resume|overwrite|skip] a local file (data 16), or a folder (data 3, then its
 *                                   files), into the current folder; a file that is there is
 *                                   skipped unless resume or overwrite is given
 * get NAME [LOCAL]                  a file of the current folder (13 for its size, data 17)
 * </pre>
 *
 * Commands run one after another on a thread of their own, since the phone may first ask the
 * customer; each ends with "files: COMMAND -> RESULT", where "refused" is the phone's 23 or 26
 * (the customer said no, or cd found no such folder).
 */
class FileTransferConsole {
    private static final List<String> COMMANDS = Arrays.asList("ft", "ls", "cd", "mkdir", "rmdir", "rm", "rename", "put", "get");
    private static final int BUFFER_SIZE = 4096;  // FileTransfer's FILE_BUFFER_SIZE

    private final StandInServer mServer;
    private final ExecutorService mQueue = Executors.newSingleThreadExecutor(run -> {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        return thread;
    });
    private Link mCommand;
    private Link mData;

    FileTransferConsole(StandInServer server) {
        mServer = server;
    }

    /** Takes the console line if it is one of these commands. */
    boolean console(String[] words) {
        if (!COMMANDS.contains(words[0])) {
            return false;
        }
        mQueue.execute(() -> {
            String line = String.join(" ", words);
            try {
                mServer.print("files: " + line + " -> " + run(words));
            } catch (Exception e) {
                mData = null;  // the next transfer opens a new data socket
                mServer.print("files: " + line + " -> failed: " + e);
            }
        });
        return true;
    }

    private String run(String[] words) throws Exception {
        switch (words[0]) {
            case "ft":
                mServer.console("ext 1");
                mCommand = mServer.awaitTransferLink(10000);
                mData = null;
                return mCommand != null ? "command socket open" : "the phone opened no command socket";
            case "ls":
                return list();
            case "cd":
                return answer(command(), request(ftCommand.nFTD_ChangeDirectory, -1, words[1]));
            case "mkdir":
                return answer(command(), request(ftCommand.nFTD_CreateDirectory, -1, words[1]));
            case "rmdir":
                return answer(command(), request(ftCommand.nFTD_DeleteDirectory, -1, words[1]));
            case "rm":
                return answer(command(), request(ftCommand.nFTD_DeleteFile, -1, words[1]));
            case "rename": {
                byte[] from = utf16(words[1]);
                byte[] to = utf16(words[2]);
                return answer(command(), buffer(5 + from.length + to.length).put((byte) ftCommand.nFTD_Rename)
                        .putShort((short) from.length).putShort((short) to.length).put(from).put(to).array());
            }
            case "put":
                return put(new File(words[1]), currentPath(), words.length > 2 ? words[2] : "skip");
            default:
                return get(words[1], new File(words.length > 2 ? words[2] : words[1]));
        }
    }

    private Link command() throws IOException {
        if (mCommand == null) {
            throw new IOException("no command socket: type ft first");
        }
        return mCommand;
    }

    private Link data() throws Exception {
        if (mData == null) {
            command().writeFully(new byte[] { ftCommand.nFTD_OpenDataConnection });
            mData = mServer.awaitTransferLink(10000);
            if (mData == null) {
                throw new IOException("the phone opened no data socket");
            }
        }
        return mData;
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] utf16(String text) {
        return text.getBytes(StandardCharsets.UTF_16LE);
    }

    // command, the request count of the data socket's transfers (-1: none), the name's length, the name
    private static byte[] request(int command, int count, String name) {
        byte[] bytes = utf16(name);
        ByteBuffer request = buffer((count < 0 ? 3 : 5) + bytes.length).put((byte) command);
        if (count >= 0) {
            request.putShort((short) count);
        }
        return request.putShort((short) bytes.length).put(bytes).array();
    }

    private static String answer(Link link, byte[] request) throws IOException {
        link.writeFully(request);
        return result(link.readFully(1)[0]);
    }

    private static String result(int answer) {
        return answer == ftCommand.nFTD_OK ? "ok"
                : answer == ftCommand.nFTD_CANCEL || answer == ftCommand.nFTD_ALL_CANCEL ? "refused" : "error " + answer;
    }

    // records of type(1) + attribute(4, 16 folder) + size(8) + date(8) + name length(2), each
    // followed by its name, up to a record of type 2
    private String list() throws IOException {
        Link link = command();
        link.writeFully(new byte[] { ftCommand.nFTD_FileList });
        for (int entries = 0; ; entries++) {
            ByteBuffer record = little(link.readFully(23));
            if (record.get(0) == ftCommand.nFTD_END) {
                return entries + " entries";
            }
            String name = new String(link.readFully(record.getShort(21)), StandardCharsets.UTF_16LE);
            mServer.print("files: " + (record.getInt(1) == 16 ? "dir " + name : "file " + name + " " + record.getLong(5)));
        }
    }

    // the phone's current folder, ending in "/"
    private String currentPath() throws IOException {
        Link link = command();
        link.writeFully(new byte[] { ftCommand.nFTD_CurrentPath });
        return new String(link.readFully(little(link.readFully(3)).getShort(1)), StandardCharsets.UTF_16LE);
    }

    private String put(File local, String folder, String mode) throws Exception {
        String path = folder + local.getName();
        if (local.isDirectory()) {
            String made = answer(data(), request(ftCommand.nFTD_CreateDirectory, 1, path));
            for (File file : made.equals("ok") ? local.listFiles() : new File[0]) {
                mServer.print("files: put " + file + " -> " + put(file, path + "/", mode));
            }
            return made;
        }
        Link link = data();
        byte[] name = utf16(path);
        String consent = answer(link, buffer(13 + name.length).put((byte) ftCommand.nFTD_FileTransfer).putShort((short) 1)
                .putShort((short) name.length).put(name).putLong(local.length()).array());
        if (!consent.equals("ok")) {
            return consent;
        }
        link.writeFully(new byte[] { ftCommand.nFTD_FileTransferResponse });
        long offset = 0;
        int answer = link.readFully(1)[0];  // 0 new, 18 there (its size follows), 1 cannot be written
        if (answer == ftCommand.nFTD_FileExist) {
            long size = little(link.readFully(8)).getLong();
            answer = mode.equals("resume") ? ftCommand.nFTD_FileContinue
                    : mode.equals("overwrite") ? ftCommand.nFTD_FileOverWrite : ftCommand.nFTD_FileIgnore;
            link.writeFully(new byte[] { (byte) answer });
            if (answer == ftCommand.nFTD_FileIgnore) {
                return "skipped: the phone has " + size + " bytes";
            }
            offset = answer == ftCommand.nFTD_FileContinue ? size : 0;
        } else if (answer != ftCommand.nFTD_OK) {
            return result(answer);
        }
        try (RandomAccessFile file = new RandomAccessFile(local, "r")) {
            file.seek(offset);
            byte[] chunk = new byte[BUFFER_SIZE];
            for (int read; (read = file.read(chunk)) > 0; ) {
                link.writeFully(Arrays.copyOf(chunk, read));
            }
        }
        if (CustomResource.isUseFileTransferComplete() && link.readFully(1)[0] != ftCommand.nFTD_FileTransferComplete) {
            throw new IOException("no transfer-complete mark");
        }
        return "ok, " + (local.length() - offset) + " bytes sent";
    }

    private String get(String name, File local) throws Exception {
        String path = currentPath() + name;
        command().writeFully(request(ftCommand.nFTD_FileSize, -1, name));
        long size = little(command().readFully(9)).getLong(1);
        Link link = data();
        String answer = answer(link, request(ftCommand.nFTD_FileTransferReq, 1, path));
        if (answer.equals("ok")) {
            answer = answer(link, new byte[] { ftCommand.nFTD_FileTransferReqAck });  // 0 opened, 1 not
        }
        if (!answer.equals("ok")) {
            return answer;
        }
        link.writeFully(new byte[] { ftCommand.nFTD_FileOverWrite });  // from the start
        try (OutputStream out = new FileOutputStream(local)) {
            for (long remain = size; remain > 0; remain -= BUFFER_SIZE) {
                out.write(link.read((int) Math.min(BUFFER_SIZE, remain)));  // raw records, as the phone writes them
            }
        }
        if (CustomResource.isUseFileTransferComplete()) {
            link.writeFully(new byte[] { ftCommand.nFTD_FileTransferComplete });
        }
        return "ok, " + size + " bytes in " + local;
    }

    private static ByteBuffer little(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
