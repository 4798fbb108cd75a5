/*
 * Plays MIDI and WAV resources through MMAPI Players. The Players are cached by file name in
 * parallel arrays, and the first count entries of those arrays are live. playLoop filters names
 * and skips an endless loop that is already playing. It stops all players when the new file shares
 * the last one's extension, then takes a slot from findSlot and starts it from the beginning.
 * findSlot reuses a cached entry or appends a new one, closing all players and restarting at slot
 * 0 once capacity is reached. lastIndex and loopCount record the last start; stopAll resets
 * lastIndex to -1.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

    public class SoundManager {
        
        ScriptRunner host = null;
        
        /**
         * The flag is static, so one switch covers every SoundManager. When it is false, playLoop
         * returns after its name checks without playing.
         */
        static boolean enabled = true;
        
        int count = 0;
        
        int capacity = 8;
        
        /**
         * players, fileNames and states stay null until the first findSlot. Their length can
         * exceed count after the cache wraps.
         */
        Player[] players;
        
        String[] fileNames;
        
        /**
         * A byte of 1 marks a slot started by playLoop or found STARTED by refreshStates; every
         * other slot holds 0.
         */
        byte[] states;
            
        int loopLimit = 30;
        
        int lastIndex = -1;
        
        /**
         * Starts at 1 rather than -1, so the endless-loop check in playLoop cannot match before a
         * real -1 start.
         */
        int loopCount = 1;
        
        public SoundManager(ScriptRunner host) {
            // count is 0 here, so resetStates touches nothing and never reads the still-null
            // states array.
            resetStates();
            this.host = host;
        }

        /**
         * New arrays one longer than count are filled while the search runs. On a hit they are
         * discarded and the existing slot is returned, its Player reloaded first if it is null.
         */
        private int findSlot(String fileName) {
            int count = this.count;
            Player[] allocatedPlayers = new Player[count + 1];
            String[] allocatedNames = new String[count + 1];
            // allocatedStates is never filled from states, so adding a new name resets every
            // slot's state byte to 0.
            byte[] allocatedStates = new byte[count + 1];
            int i;
            Player[] newPlayers = allocatedPlayers;
            String[] newFileNames = allocatedNames;
            byte[] newStates =  allocatedStates;
            for (i = 0; i < count; ++i) {
                newPlayers[i] = players[i];
                newFileNames[i] = fileNames[i];
                if (fileNames[i].equals(fileName)) {
                    if (players[i] == null) {
                        this.loadPlayer(i);
                        newPlayers[i] = players[i];
                    }
                    return i;
                }
            }
            // once the cache is full it starts over from the first slot
            if (count >= capacity) {
                // With capacity 8, a ninth new name closes the eight cached players, sees count
                // reset to 0 and gets slot 0.
                for (i = 0; i < count; ++i) {
                    if (players[i] != null) {
                        players[i].close();
                    }
                }
                count = i = 0;
                lastIndex = -1;
            }
            newFileNames[i] = fileName;
            fileNames = newFileNames;
            players = newPlayers;
            states = newStates;
            this.loadPlayer(i);
            ++count;
            this.count = count;
            return i;
        }

        private void loadPlayer(int i) {
            try {
                // Resources are looked up from the root, so a stored name hit.wav opens /hit.wav.
                InputStream firstStream = GameContext.getResourceStream(getClass(), "/" + fileNames[i]);
                InputStream is = firstStream;
                if (is == null) {
                    is = GameContext.getResourceStream(getClass(), "/" + fileNames[i]);
                }
                // A name shorter than three characters makes substring throw, and the catch below
                // swallows it. Otherwise the last three characters, lower-cased, give the MIME
                // subtype: BGM.MID becomes audio/midi, hit.wav becomes audio/x-wav, and any other
                // suffix is used as is.
                String fileExtension = fileNames[i].substring(fileNames[i].length() - 3).toLowerCase();
                String extension = fileExtension;
                if (extension.equals("mid")) {
                    extension = "midi";
                } else if (extension.equals("wav")) {
                    extension = "x-wav";
                }
                players[i] = Manager.createPlayer(is, new StringBuffer().append("audio/").append(extension).toString());
                // On success, realize followed by prefetch leaves the player PREFETCHED, which is
                // state 300.
                players[i].realize();
                players[i].prefetch();
                for (int j = 0; j < 10 && players[i].getState() != 300; ++j) {
                    if (j != 9) {
                        continue;
                    }
                    break;
                }
            }
            catch (Exception exception) {
                // A failure prints the trace and leaves players[i] as it was.
                exception.printStackTrace();
                return;
            }
        }

        public void onPlayerEvent(int event) {
        }

        private void resetStates() {
            for (int j = 0; j < count; j++) {
                states[j] = 0;
            }
        }

        public void refreshStates() {
            resetStates();
            for (int i = 0; i < count; i++) {
                if (players[i] == null) {
                    continue;
                }
                // 300 is Player.PREFETCHED and 400 is Player.STARTED; any other state leaves the
                // byte at the 0 set by resetStates.
                if (players[i].getState() == 300) {
                    states[i] = 0;
                } else if (players[i].getState() == 400) {
                    states[i] = 1;
                }
            }
        }

        public void play(String fileName) {
            // A loop count of -1 asks the Player to repeat without end.
            playLoop(fileName, -1);
        }

        public void playLoop(String fileName, int loopCount) {
            int i = 0;
            if (fileName == null || fileName.length() == 0
                || fileName.equals("null")) {
                return;
            }
            // A name that passes the check above must have at least four characters, because this
            // substring runs outside the try. The comparison ignores case: Theme.MID passes, while
            // theme.mp3 returns.
            String suffix = fileName.substring(fileName.length() - 4).toLowerCase();
            if (!suffix.equals(".mid")) {
                if (!suffix.equals(".wav")) {
                    return;
                }
            }
            if (enabled) {
                try {
                    // an endless loop of the same file is already playing
                    if (this.loopCount == -1 && lastIndex >= 0
                        && fileNames != null && lastIndex < fileNames.length
                        && fileName.equals(fileNames[lastIndex])) {
                        return;
                    }
                    // A new file with the same last three characters as the last started one
                    // triggers stopAll: b.mid after a.mid stops a.mid, but c.wav after a.mid
                    // leaves it playing. Replaying the current file also matches, which stops it
                    // before setLoopCount, a call MMAPI rejects on a started Player.
                    if (lastIndex >= 0 && fileNames != null && lastIndex < fileNames.length
                        && fileName.substring(fileName.length() - 3, fileName.length()).equals(fileNames[lastIndex].substring(fileNames[lastIndex].length() - 3, fileNames[lastIndex].length()))) {
                        stopAll();
                    }
                    int deviceId = findSlot(fileName);
                    // The state is checked up to ten times with no wait in between. A player that
                    // is not PREFETCHED at any check makes playLoop return without starting it.
                    for (i = 0; i < 10 && players[deviceId].getState() != 300; ++i) {
                        if (i != 9) {
                            continue;
                        }
                        return;
                    }
                    this.loopCount = loopCount;
                    states[deviceId] = 1;
                    players[deviceId].setLoopCount(loopCount);
                    // Rewinds to the start so a cached Player always plays from the beginning.
                    players[deviceId].setMediaTime(0L);
                    players[deviceId].start();
                    lastIndex = deviceId;

                }
                catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            }
        }

        public void stopAll() {
            for (int i = 0; i < count; i++) {
                if (players[i] != null) {
                    try {
                        // lastIndex is cleared inside the loop, so it becomes -1 only when at
                        // least one player is non-null.
                        lastIndex = -1;
                        // stop on a started Player returns it to PREFETCHED, the state that
                        // playLoop's check accepts.
                        players[i].stop();
                        continue;
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                        continue;
                    }
                }
            }
        }

    }
