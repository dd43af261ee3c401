/*
 * Loads a packed sprite description from a stream and plays it as a timed animation drawn onto
 * GameCanvas.screen. readFrom fills the region, frame-entry, sequence and box tables, and copyFrom
 * deep-copies those tables from another actor. Each update reads the current step's frame number
 * and duration, draws that frame's pieces at posX, posY with the reversed and flipped mirrors,
 * then counts down ticks and advances the step. When a sequence runs out, handleSequenceEnd picks
 * the next sequence or moves the actor according to kind and to shared state in GameCanvas and
 * CardGameScreen, while reset puts the actor at a start position for its kind.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;

public final class Actor {

    public static boolean enabled = true;
    /**
     * Set to true by advanceTick whenever any actor reaches the end of a sequence; nothing in this
     * class clears it.
     */
    public static boolean animationDone = true;

    /**
     * Read from the stream header and copied by copyFrom; it stays -1 until one of those has run.
     */
    public int sourceId = -1;

    /**
     * Four shorts per image region: source x, y, width and height inside this kind's image, found
     * at region number times 4.
     */
    public short[] regionData;
    /**
     * Eight values per frame in two groups of four; a group is filled only when the frame's flag
     * bit 0x80 (first group) or 0x40 (second group) is set, otherwise it stays 0.
     */
    public short[] frameSizes;
    /**
     * Number of 4-byte entries (pieces) each frame draws.
     */
    public byte[] frameLengths;
    /**
     * Index of each frame's first entry, counted in entries, not bytes; drawFrame shifts it left
     * by 2 to get the byte offset into regionEntries.
     */
    public short[] frameStarts;
    /**
     * All frames' entries back to back, 4 bytes each: region number, transform in the top two
     * bits, x offset and y offset.
     */
    public byte[] regionEntries;
    /**
     * Number of 2-byte steps in each sequence.
     */
    public byte[] sequenceLengths;
    /**
     * Per sequence, two bytes per step packing a frame number and a tick count, decoded by
     * readFrameTiming.
     */
    public byte[][] sequenceData;
    public byte[] sequenceOffsets;
    public byte[] sequenceFlags;
    /**
     * Four shorts per box, read after the sequences.
     */
    public short[] boxes;

    public static int[] scratchInts;
    public static long[] scratchLongs;

    public int headerFlags;
    /**
     * Selects the image in GameCanvas.spriteImages, the timing source in GameCanvas.sprites, and
     * the branch taken in reset and handleSequenceEnd.
     */
    public byte kind;
    public byte sequence;
    /**
     * Frame number decoded from the current step and passed to drawFrame.
     */
    public byte frame;
    /**
     * Current step within the sequence; rewound to 0 when the sequence ends.
     */
    public byte stepIndex;
    /**
     * Updates left on the current step; a new duration is loaded only once this is 0 or below.
     */
    public byte ticks;
    public boolean ended;
    public int posX;
    public int posY;
    /**
     * Passed to drawFrame as flipX; kinds 22, 23, 24 and 37 also use it as walking direction, with
     * false moving left.
     */
    public boolean reversed;
    /**
     * Passed to drawFrame as flipY.
     */
    public boolean flipped;
    public boolean active;

    /**
     * Reads the tables in a fixed order that must match the file layout: header, regions, frames
     * with their entries and optional value groups, sequences, then boxes, after which offsets are
     * derived. A read failure outside the sequence loop propagates to the caller.
     */
    public final void readFrom(DataInputStream stream) throws Exception {
        headerFlags = GameCanvas.readInt(stream);
        sourceId = GameCanvas.readUnsignedShort(stream);
        int regionCount = GameCanvas.readUnsignedShort(stream);
        regionData = new short[regionCount * 4];
        for (int i = 0; i < regionCount; i++) {
            for (int slot = 0; slot < 4; slot++) {
                regionData[i * 4 + slot] = GameCanvas.readShort(stream);
            }
        }

        int frameCount = GameCanvas.readUnsignedShort(stream);
        frameSizes = new short[frameCount * 8];
        frameLengths = new byte[frameCount];
        frameStarts = new short[frameCount];
        // Running entry index that becomes each frame's start. Example: frame lengths 3 and 2 give
        // starts 0 and 3, which are byte ranges 0 to 11 and 12 to 19.
        short offset = 0;
        // The stream gives the total entry count over all frames; shifted by 2 it is the byte
        // size, which must cover the sum of the frame lengths times 4 or the copy loop below runs
        // past the array.
        regionEntries = new byte[GameCanvas.readUnsignedShort(stream) << 2];
        for (int i = 0; i < frameCount; i++) {
            byte flags = GameCanvas.readUnsignedByte(stream);
            byte length = GameCanvas.readUnsignedByte(stream);
            frameLengths[i] = length;
            frameStarts[i] = offset;
            int dst = offset << 2;
            offset += length;
            // Copies length times 4 entry bytes, counting down to zero.
            for (int count = length << 2; --count >= 0; ) {
                regionEntries[dst++] = GameCanvas.readSignedByte(stream);
            }

            // These groups exist in the stream only when their bit is set, so the flags decide
            // where the next frame's bytes begin.
            if ((flags & 0x80) != 0) {
                frameSizes[i * 8] = GameCanvas.readSignedByte(stream);
                frameSizes[i * 8 + 1] = GameCanvas.readSignedByte(stream);
                frameSizes[i * 8 + 2] = GameCanvas.readSignedByte(stream);
                frameSizes[i * 8 + 3] = GameCanvas.readSignedByte(stream);
            }
            if ((flags & 0x40) != 0) {
                frameSizes[i * 8 + 4] = GameCanvas.readSignedByte(stream);
                frameSizes[i * 8 + 5] = GameCanvas.readSignedByte(stream);
                frameSizes[i * 8 + 6] = GameCanvas.readSignedByte(stream);
                frameSizes[i * 8 + 7] = GameCanvas.readSignedByte(stream);
            }
        }

        int sequenceCount = GameCanvas.readUnsignedShort(stream);
        sequenceLengths = new byte[sequenceCount];
        sequenceOffsets = new byte[sequenceCount];
        sequenceData = new byte[sequenceCount][];
        sequenceFlags = new byte[sequenceCount];
        for (int i = 0; i < sequenceCount; i++) {
            byte seqLength = GameCanvas.readUnsignedByte(stream);
            sequenceLengths[i] = seqLength;
            // Two bytes per step, so a sequence of 5 steps reads 10 bytes.
            sequenceData[i] = new byte[seqLength * 2];
            // A failure while reading one sequence's steps or flag is printed and the loop carries
            // on with the next sequence from wherever the stream stopped.
            try {
                GameCanvas.readBytes(stream, sequenceData[i], 0, seqLength * 2);
                sequenceFlags[i] = GameCanvas.readUnsignedByte(stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The file stores the box count minus one, so 0 means 1. readUnsignedByte hands back a
        // signed byte, so only stored values up to 127 (128 boxes) come through as written.
        int boxCount = GameCanvas.readUnsignedByte(stream);
        boxCount++;
        boxes = new short[boxCount * 4];
        for (int i = 0; i < boxCount; i++) {
            boxes[i * 4 + 0] = GameCanvas.readShort(stream);
            boxes[i * 4 + 1] = GameCanvas.readShort(stream);
            boxes[i * 4 + 2] = GameCanvas.readShort(stream);
            boxes[i * 4 + 3] = GameCanvas.readShort(stream);
        }

        sequenceOffsets[0] = 0;
        for (int i = 1; i < sequenceLengths.length; ++i) {
            // Each offset adds the previous sequence's length to the previous offset, held in a
            // byte. For example, lengths 4, 3, 5 give offsets 0, 4, 7.
            sequenceOffsets[i] = (byte) (sequenceOffsets[i - 1] + sequenceLengths[i - 1]);
        }
    }

    /**
     * Deep-copies the loaded tables and the two header values; kind, position and animation state
     * stay as they are. A table that is null in other leaves this actor's own table in place
     * rather than clearing it, and a null other changes nothing.
     */
    public final void copyFrom(Actor other) {
        if (other == null) {
            return;
        }
        headerFlags = other.headerFlags;
        sourceId = other.sourceId;
        if (other.regionData != null) {
            regionData = new short[other.regionData.length];
            System.arraycopy(other.regionData, 0, regionData, 0, other.regionData.length);
        }
        if (other.frameSizes != null) {
            frameSizes = new short[other.frameSizes.length];
            System.arraycopy(other.frameSizes, 0, frameSizes, 0, other.frameSizes.length);
        }
        if (other.frameLengths != null) {
            frameLengths = new byte[other.frameLengths.length];
            System.arraycopy(other.frameLengths, 0, frameLengths, 0, other.frameLengths.length);
        }
        if (other.frameStarts != null) {
            frameStarts = new short[other.frameStarts.length];
            System.arraycopy(other.frameStarts, 0, frameStarts, 0, other.frameStarts.length);
        }
        if (other.regionEntries != null) {
            regionEntries = new byte[other.regionEntries.length];
            System.arraycopy(other.regionEntries, 0, regionEntries, 0, other.regionEntries.length);
        }
        if (other.sequenceLengths != null) {
            sequenceLengths = new byte[other.sequenceLengths.length];
            System.arraycopy(other.sequenceLengths, 0, sequenceLengths, 0, other.sequenceLengths.length);
        }
        if (other.sequenceOffsets != null) {
            sequenceOffsets = new byte[other.sequenceOffsets.length];
            System.arraycopy(other.sequenceOffsets, 0, sequenceOffsets, 0, other.sequenceOffsets.length);
        }
        if (other.sequenceData != null) {
            sequenceData = new byte[other.sequenceData.length][];
            for (int i = 0; i < other.sequenceData.length; i++) {
                // Each sequence row gets its own array, so later changes to one actor's steps do
                // not reach the other.
                sequenceData[i] = new byte[other.sequenceData[i].length];
                System.arraycopy(other.sequenceData[i], 0, sequenceData[i], 0, other.sequenceData[i].length);
            }
        }
        if (other.sequenceFlags != null) {
            sequenceFlags = new byte[other.sequenceFlags.length];
            System.arraycopy(other.sequenceFlags, 0, sequenceFlags, 0, other.sequenceFlags.length);
        }
        if (other.boxes != null) {
            boxes = new short[other.boxes.length];
            System.arraycopy(other.boxes, 0, boxes, 0, other.boxes.length);
        }
    }

    /**
     * Draws every entry of frame index as one region of GameCanvas.spriteImages[kind] placed
     * relative to x, y. Flipping negates each entry's offset and toggles a transform bit, so the
     * whole frame mirrors around x, y instead of each piece flipping in place.
     */
    public final void drawFrame(int index, int x, int y, boolean flipX, boolean flipY) {
        byte[] entries = regionEntries;
        int start = frameStarts[index] << 2;
        int end = start + (frameLengths[index] << 2);
        for (int entry = start; entry < end; entry += 4) {
            // Top two bits of the entry's second byte; bit value 2 is treated as a horizontal
            // mirror and 1 as a vertical one by the toggles and shifts below.
            int transform = (entries[entry + 1] & 255) >> 6;
            // Region number times 4 indexes the region's four values in regionData.
            int regionBase = (entries[entry] & 255) << 2;
            short srcX = regionData[regionBase];
            short srcY = regionData[regionBase + 1];
            short srcW = regionData[regionBase + 2];
            short srcH = regionData[regionBase + 3];
            int baseX = x;
            int baseY = y;
            if (flipX) {
                baseX -= entries[entry + 2];
                transform ^= 2;
            } else {
                baseX += entries[entry + 2];
            }
            if (flipY) {
                baseY -= entries[entry + 3];
                transform ^= 1;
            } else {
                baseY += entries[entry + 3];
            }
            // A horizontally mirrored piece is shifted left by its width so it extends to the left
            // of its anchor. Example: baseX 100 and srcW 16 place it from 84 to 100; the vertical
            // case does the same with srcH.
            if ((transform & 2) != 0) {
                baseX -= srcW;
            }
            if ((transform & 1) != 0) {
                baseY -= srcH;
            }
            int left = baseX;
            int top = baseY;
            int right = baseX + srcW;
            int bottom = baseY + srcH;
            // Clamp the clip to the 240x320 screen
            if (right > 240) {
                right = 240;
            }
            if (bottom > 320) {
                bottom = 320;
            }
            // Skips pieces wholly past the right or bottom edge or left with no width or height
            // after clamping; left and top are not clamped. Example: baseX 230 with srcW 20 gives
            // right 250, clamped to 240, a 10-pixel-wide clip.
            if (right <= 0 || bottom <= 0 || right - left <= 0 || bottom - top <= 0) continue;
            GameCanvas.screen.setClip(left, top, right - left, bottom - top);
            try {
                GameCanvas.screen.drawRegion(GameCanvas.spriteImages[kind], srcX, srcY, srcW, srcH, transform, baseX, baseY, 20);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after every piece, including when drawRegion threw.
            GameCanvas.resetClip();
        }
    }

    /**
     * Reads the step from the sequence table of the actor registered in GameCanvas.sprites for
     * this kind, not from this instance. The first byte is signed and shifted into the high byte,
     * the second masked to unsigned. Example: bytes 1 and 69 give 325, frame 10 and a duration of
     * 5 ticks. If the read throws, timing stays 0, so frame becomes 0.
     */
    private void readFrameTiming() {
        int timing = 0;
        try {
            timing = (GameCanvas.sprites[kind].sequenceData[sequence][stepIndex << 1] << 8) + (GameCanvas.sprites[kind].sequenceData[sequence][(stepIndex << 1) + 1] & 255);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Upper bits hold the frame number, the low 5 bits its duration in ticks
        frame = (byte) (timing >> 5);
        // Loading only when the count is spent makes a step last that many updates; a count of 0
        // still shows the step for one update, because advanceTick then takes ticks below zero and
        // moves on.
        if (ticks <= 0) {
            ticks = (byte) (timing & 31);
        }
    }

    /**
     * Takes one update off the current step; at zero or below it moves to the next step, and once
     * stepIndex reaches the sequence length the sequence is marked ended. Example: a 3-step
     * sequence ends when stepIndex becomes 3, and handleSequenceEnd, called on every tick, rewinds
     * it within the same call.
     */
    private void advanceTick() {
        --ticks;
        if (ticks <= 0) {
            ++stepIndex;
            if (stepIndex >= sequenceLengths[sequence]) {
                ended = true;
                animationDone = true;
            }
        }
        handleSequenceEnd();
    }

    /**
     * Clears the animation counters and moves the actor to its kind's start position; sequence,
     * reversed and flipped are kept except where a case sets them. Kind 4 and kinds with no case
     * keep their position.
     */
    public final void reset() {
        frame = 0;
        ticks = 0;
        stepIndex = 0;
        ended = false;
        switch (kind) {
            case 0:
                posX = 120;
                posY = 250;
                break;

            case 2:
                posX = 127;
                // Kind 2 is only moved down when it is above y 160; a position at or below 160 is
                // kept.
                if (posY < 160)
                    posY = 286;
                break;

            case 3:
                posX = 120;
                posY = 140;
                break;

            case 4:
            default:
                break;

            case 5:
                posY = 220;
                break;

            case 6:
                // Kind 6 changes x only while on sequence 0, but always sets y.
                if (sequence == 0)
                    posX = 100;
                posY = 85;
                break;

            case 7:
                posX = 120;
                posY = 160;
                break;

            case 10:
                posY = 150;
                break;

            case 11:
                // Kinds 11 to 19 take start positions mirrored across the screen, chosen by
                // reversed; kind 16 shares kind 12's placement.
                initKind11(this);
                break;

            case 12:
                initKind12(this);
                break;

            case 13:
                initKind13(this);
                break;

            case 14:
                initKind14(this);
                break;

            case 15:
                initKind15(this);
                break;

            case 16:
                initKind12(this);
                break;

            case 17:
                initKind17(this);
                break;

            case 18:
                initKind18(this);
                break;

            case 19:
                initKind19(this);
                break;

            case 22:
                // Status 16 keeps the current position, and status 15 with card mode 0 overrides
                // the default spot and clears reversed.
                if (GameCanvas.gameStatus != 16) {
                    posX = 260;
                    posY = 180;
                }
                if (GameCanvas.gameStatus == 15 && CardGameScreen.mode == 0) {
                    reversed = false;
                    posX = 260;
                    posY = 80;
                }
                break;

            case 23:
                if (GameCanvas.gameStatus != 16) {
                    posX = 268;
                    posY = 250;
                }
                if (GameCanvas.gameStatus == 15 && CardGameScreen.mode == 0) {
                    reversed = false;
                    posX = 340;
                    posY = 105;
                }
                break;

            case 24:
                posX = 240;
                // Uses the same y formula as the kind 24 respawn in updateKind24, so a reset actor
                // enters in the same band as a respawned one.
                posY = 27 + randomBelow(21);
                break;

            case 26:
                posX = 120;
                posY = 270;
                break;

            case 32:
                posX = 146;
                posY = 148;
                break;

            case 33:
                posX = 120;
                posY = 210;
                break;

            case 34:
                posX = 97;
                posY = 172;
                break;

            case 35:
                posX = 45;
                posY = 185;
                break;

            case 36:
                posX = 195;
                posY = 148;
                break;

            case 37:
                posX = 279;
                posY = 250;
                reversed = false;
                break;

            case 41:
                posX = 209;
                posY = 194;
                break;

            case 42:
                posX = 120;
                posY = 200;
                break;

            case 46:
                posX = 36;
                posY = 230;
                break;
        }
    }

    /**
     * Acts only on the tick a sequence ends. stepIndex is rewound first so that any setSequence
     * call below starts the new sequence from step 0. Kinds with no case simply loop their current
     * sequence.
     */
    private void handleSequenceEnd() {
        if (ended) {
            stepIndex = 0;
            ended = false;
            switch (kind) {
                case 0:
                    break;

                case 2:
                    break;

                case 3:
                    endKind3(this);
                    break;

                case 4:
                case 7:
                case 8:
                case 9:
                default:
                    break;

                case 5:
                    // Sequence 2 toggles bit 0 of GameCanvas.instance.layoutMode once and moves on
                    // to sequence 3; any other sequence, including 3, returns to sequence 0.
                    if (sequence == 2) {
                        GameCanvas.instance.layoutMode ^= 1;
                        setSequence(3);
                    } else {
                        setSequence(0);
                    }
                    break;

                case 6:
                    setSequence(1);
                    break;

                case 10:
                    // Any sequence other than 0 falls back to 0; sequence 0 loops.
                    if (sequence != 0)
                        setSequence(0);
                    break;

                case 11:
                    endKind11(this);
                    break;

                case 12:
                    endKind12(this);
                    break;

                case 13:
                    endKind13(this);
                    break;

                case 14:
                    endKind14(this);
                    break;

                case 15:
                    endKind15(this);
                    break;

                case 16:
                    endKind12(this);
                    break;

                case 17:
                    endKind17(this);
                    break;

                case 18:
                    endKind18(this);
                    break;

                case 19:
                    endKind19(this);
                    break;

                case 22: {
                    // Sequence 9 hands over to sequence 3 before any movement is considered.
                    if (sequence == 9) {
                        setSequence(3);
                        break;
                    }
                    // In status 2 the actor steps 4 left per sequence end, except while sceneTimer
                    // is between 102 and 1302 inclusive.
                    if (GameCanvas.gameStatus == 2) {
                        if (GameCanvas.sceneTimer < 102 || GameCanvas.sceneTimer > 1302)
                            posX -= 4;
                        break;
                    }
                    if (GameCanvas.gameStatus == 16 && CardGameScreen.mode == 0) {
                        if (CardGameScreen.counter < 140)
                            posX -= 6;
                        break;
                    }
                    // Past this point only card mode 11 at level 0 or 1 moves the actor, 15 per
                    // sequence end in the direction set by reversed.
                    if (GameCanvas.gameStatus != 16 || CardGameScreen.mode != 11 ||
                            CardGameScreen.levelIndex != 0 && CardGameScreen.levelIndex != 1)
                        break;
                    if (!reversed) {
                        posX -= 15;
                    } else {
                        posX += 15;
                    }
                    // With lastPoints above 0 the actor wraps: past -90 it jumps to -20 and turns,
                    // and past 328 it jumps to 268. Otherwise it turns back just past -50 or 268.
                    if (CardGameScreen.levelIndex == 0) {
                        if (CardGameScreen.lastPoints > 0) {
                            if (posX < -90) {
                                posX = -20;
                                reversed = true;
                            }
                            if (posX > 328) {
                                posX = 268;
                                reversed = false;
                            }
                        } else {
                            if (posX < -50 && !reversed) {
                                posX = -60;
                                reversed = true;
                            }
                            if (posX > 268 && reversed) {
                                posX = 328;
                                reversed = false;
                            }
                        }
                        break;
                    }
                    // For kind 22, levelIndex 1 uses the opposite pattern from levelIndex 0.
                    if (CardGameScreen.levelIndex != 1)
                        break;
                    if (CardGameScreen.lastPoints > 0) {
                        if (posX < -50 && !reversed) {
                            posX = -60;
                            reversed = true;
                        }
                        if (posX > 268 && reversed) {
                            posX = 328;
                            reversed = false;
                        }
                    } else {
                        if (posX < -90) {
                            posX = -20;
                            reversed = true;
                        }
                        if (posX > 328) {
                            posX = 268;
                            reversed = false;
                        }
                    }
                    break;
                }

                case 23: {
                    if (sequence == 9) {
                        setSequence(3);
                        break;
                    }
                    // Same movement rules as kind 22, except that card mode 11 acts at levels 0
                    // and 2.
                    if (GameCanvas.gameStatus == 2) {
                        if (GameCanvas.sceneTimer < 102 || GameCanvas.sceneTimer > 1302)
                            posX -= 4;
                        break;
                    }
                    if (GameCanvas.gameStatus == 16 && CardGameScreen.mode == 0) {
                        if (CardGameScreen.counter < 140)
                            posX -= 6;
                        break;
                    }
                    if (GameCanvas.gameStatus != 16 || CardGameScreen.mode != 11 ||
                            CardGameScreen.levelIndex != 0 && CardGameScreen.levelIndex != 2)
                        break;
                    if (!reversed) {
                        posX -= 15;
                    } else {
                        posX += 15;
                    }
                    if (CardGameScreen.levelIndex == 0) {
                        if (CardGameScreen.lastPoints > 0) {
                            if (posX < -90) {
                                posX = -20;
                                reversed = true;
                            }
                            if (posX > 328) {
                                posX = 268;
                                reversed = false;
                            }
                        } else {
                            if (posX < -50 && !reversed) {
                                posX = -60;
                                reversed = true;
                            }
                            if (posX > 268 && reversed) {
                                posX = 328;
                                reversed = false;
                            }
                        }
                        break;
                    }
                    // For kind 23 only levelIndex 2 reaches here, with the opposite pattern from
                    // levelIndex 0.
                    if (CardGameScreen.lastPoints > 0) {
                        if (posX < -50 && !reversed) {
                            posX = -60;
                            reversed = true;
                        }
                        if (posX > 268 && reversed) {
                            posX = 328;
                            reversed = false;
                        }
                    } else {
                        if (posX < -90) {
                            posX = -20;
                            reversed = true;
                        }
                        if (posX > 328) {
                            posX = 268;
                            reversed = false;
                        }
                    }
                    break;
                }

                case 24:
                    updateKind24(this);
                    break;

                case 26:
                    updateKind26(this);
                    break;

                case 37:
                    // Paces 15 per sequence end between -55 and 295. Example: moving left from -50
                    // it reaches -65, is set to -55 and turned; moving right it turns back once
                    // past 295.
                    if (!reversed) {
                        posX -= 15;
                    } else {
                        posX += 15;
                    }
                    if (posX < -55) {
                        posX = -55;
                        reversed = true;
                    }
                    if (posX > 295 && reversed) {
                        posX = 295;
                        reversed = false;
                    }
                    break;

                case 46:
                    break;
            }
        }
    }

    /**
     * Timing is read before drawing so the frame shown belongs to the current step, and the tick
     * is taken afterwards so a new step is drawn at least once before its count runs out.
     */
    public final void update() {
        readFrameTiming();
        drawFrame(frame, posX, posY, reversed, flipped);
        advanceTick();
    }

    /**
     * Stores the sequence on this actor but resets GameCanvas.sprites[kind], the registered actor
     * for this kind; when that is this actor, its counters are cleared and reset moves it to its
     * start position. restartSequence instead clears only this instance's counters and keeps its
     * position.
     */
    public final void setSequence(int sequence) {
        this.sequence = (byte) sequence;
        GameCanvas.sprites[kind].reset();
    }

    public final void restartSequence(int sequence) {
        this.sequence = (byte) sequence;
        frame = 0;
        ticks = 0;
        stepIndex = 0;
        ended = false;
        // While sceneTimer is exactly 200, the requested sequence is replaced by 0.
        if (GameCanvas.sceneTimer == 200) {
            this.sequence = 0;
        }
    }

    /**
     * Drifts the actor 10 per sequence end, nudging y by a small random amount and capping it at
     * 47 when it grows; leaving past x -20 or 260 respawns it at a random side with a new y.
     * Moving left, the y nudge runs twice per call.
     */
    private void updateKind24(Actor actor) {
        // Direction is read from this instance rather than from actor; the only caller passes
        // this, so both are the same.
        if (!reversed) {
            actor.posX -= 10;
            if (randomBelow(2) == 1) {
                actor.posY += randomBelow(4);
                if (actor.posY > 47) {
                    actor.posY = 47;
                }
            } else {
                actor.posY -= randomBelow(4);
            }
            if (actor.posX < -20) {
                // Respawns half the time at x 0 moving right, otherwise at x 260 moving left.
                if (randomBelow(2) == 1) {
                    actor.reversed = true;
                    actor.posX = 0;
                    actor.posY = 27 + randomBelow(21);
                } else {
                    actor.reversed = false;
                    actor.posX = 260;
                    actor.posY = 27 + randomBelow(21);
                }
            }
        } else {
            actor.posX += 10;
        }
        if (randomBelow(2) == 1) {
            actor.posY += randomBelow(4);
            if (actor.posY > 47) {
                actor.posY = 47;
            }
        } else {
            actor.posY -= randomBelow(4);
        }
        if (actor.posX > 260) {
            if (randomBelow(2) == 1) {
                actor.reversed = true;
                actor.posX = 0;
                actor.posY = 27 + randomBelow(21);
            } else {
                actor.reversed = false;
                actor.posX = 260;
                actor.posY = 27 + randomBelow(21);
            }
        }
    }

    /**
     * Picks the next sequence from GameCanvas.gameStatus and CardGameScreen state, checked in
     * order so the first matching state wins. Sequences chosen through restartSequence keep the
     * position, while those through setSequence go through reset.
     */
    private static void updateKind26(Actor actor) {
        if (GameCanvas.gameStatus == 4 || GameCanvas.gameStatus == 1) {
            if (GameCanvas.sceneTimer != 8) {
                return;
            }
            actor.setSequence(1);
            return;
        } else if (GameCanvas.gameStatus == 5) {
            return;
        } else if (GameCanvas.gameStatus == 16 && CardGameScreen.mode == 2) {
            if (CardGameScreen.counter > 5) {
                actor.restartSequence(4);
                return;
            }
        } else {
            if (GameCanvas.gameStatus == 16 && CardGameScreen.mode == 5) {
                if (CardGameScreen.resultDelay > 20) {
                    actor.restartSequence(4);
                    return;
                }
            } else if (GameCanvas.gameStatus == 16 && CardGameScreen.mode == 7) {
                // In mode 7 both checks run: fewer than 5 idle frames restarts sequence 6, more
                // than 15 restarts 4, and in between the sequence is kept.
                if (CardGameScreen.idleFrames < 5) {
                    actor.restartSequence(6);
                }
                if (CardGameScreen.idleFrames > 15) {
                    actor.restartSequence(4);
                    return;
                }
            } else {
                if (GameCanvas.gameStatus == 16 && CardGameScreen.mode == 12) {
                    actor.restartSequence(4);
                    return;
                }
                // Any other state falls back to GameCanvas.stateTimer: exactly 5 selects sequence
                // 3, above 10 selects 4.
                if (GameCanvas.stateTimer == 5) {
                    actor.setSequence(3);
                    return;
                } else if (GameCanvas.stateTimer > 10) {
                    actor.setSequence(4);
                    return;
                }
            }
        }
    }

    /**
     * Sequence 1 sets game.lineX to 240 and chains to sequence 2; sequence 3 returns to 0 and only
     * then calls updatePhase. Any other sequence loops.
     */
    private static void endKind3(Actor actor) {
        if (actor.sequence == 1) {
            GameCanvas.game.lineX = 240;
            actor.setSequence(2);
        } else if (actor.sequence == 3) {
            actor.setSequence(0);
            GameCanvas.game.updatePhase();
        }
    }

    private static void initKind11(Actor actor) {
        if (actor.reversed) {
            actor.posX = 198;
        } else {
            actor.posX = 42;
        }
        actor.posY = 160;
    }

    /**
     * Sequences 4 and 5 restart themselves through setSequence, which also resets the registered
     * actor's position; sequence 0 loops without a reset; any other sequence returns to 0.
     */
    private static void endKind11(Actor actor) {
        if (actor.sequence == 5 || actor.sequence == 4) {
            actor.setSequence(actor.sequence);
            return;
        }
        if (actor.sequence != 5 && actor.sequence != 4 && actor.sequence != 0) {
            actor.setSequence(0);
        }
    }

    private static void initKind12(Actor actor) {
        if (actor.reversed) {
            actor.posX = 198;
        } else {
            actor.posX = 42;
        }
        actor.posY = 160;
    }

    /**
     * Also used by kind 16. Besides kind 11's rules, ending sequence 9 raises
     * GameCanvas.bannerShowing and starts sequence 0 on the actor at GameCanvas.sprites[10] before
     * returning to 0.
     */
    private static void endKind12(Actor actor) {
        if (actor.sequence == 5 || actor.sequence == 4) {
            actor.setSequence(actor.sequence);
            return;
        }
        if (actor.sequence != 5 && actor.sequence != 4 && actor.sequence != 0) {
            if (actor.sequence == 9) {
                GameCanvas.bannerShowing = true;
                GameCanvas.sprites[10].setSequence(0);
            }
            actor.setSequence(0);
            return;
        }
    }

    private static void initKind17(Actor actor) {
        if (actor.reversed) {
            actor.posX = 198;
        } else {
            actor.posX = 42;
        }
        actor.posY = 160;
    }

    /**
     * Follows endKind11's rules, and ending sequence 9 also raises GameCanvas.bannerShowing;
     * endKind13, 14, 15, 18 and 19 do the same.
     */
    private static void endKind17(Actor actor) {
        if (actor.sequence == 5 || actor.sequence == 4) {
            actor.setSequence(actor.sequence);
            return;
        }
        if (actor.sequence != 5 && actor.sequence != 4 && actor.sequence != 0) {
            if (actor.sequence == 9) {
                GameCanvas.bannerShowing = true;
            }
            actor.setSequence(0);
            return;
        }
    }

    private static void initKind14(Actor actor) {
        if (actor.reversed) {
            actor.posX = 198;
        } else {
            actor.posX = 42;
        }
        actor.posY = 160;
    }

    private static void endKind14(Actor actor) {
        if (actor.sequence == 5 || actor.sequence == 4) {
            actor.setSequence(actor.sequence);
            return;
        }
        if (actor.sequence != 5 && actor.sequence != 4 && actor.sequence != 0) {
            if (actor.sequence == 9) {
                GameCanvas.bannerShowing = true;
            }
            actor.setSequence(0);
            return;
        }
    }

    private static void initKind15(Actor actor) {
        if (actor.reversed) {
            actor.posX = 198;
        } else {
            actor.posX = 42;
        }
        actor.posY = 160;
    }

    private static void endKind15(Actor actor) {
        if (actor.sequence == 5 || actor.sequence == 4) {
            actor.setSequence(actor.sequence);
            return;
        }
        if (actor.sequence != 5 && actor.sequence != 4 && actor.sequence != 0) {
            if (actor.sequence == 9) {
                GameCanvas.bannerShowing = true;
            }
            actor.setSequence(0);
            return;
        }
    }

    /**
     * Kind 13 starts 3 pixels nearer the centre than the rest of its group: x 45 or 195 instead of
     * 42 or 198.
     */
    private static void initKind13(Actor actor) {
        if (actor.reversed) {
            actor.posX = 195;
        } else {
            actor.posX = 45;
        }
        actor.posY = 160;
    }

    private static void endKind13(Actor actor) {
        if (actor.sequence == 5 || actor.sequence == 4) {
            actor.setSequence(actor.sequence);
            return;
        }
        if (actor.sequence != 5 && actor.sequence != 4 && actor.sequence != 0) {
            if (actor.sequence == 9) {
                GameCanvas.bannerShowing = true;
            }
            actor.setSequence(0);
            return;
        }
    }

    private static void initKind18(Actor actor) {
        if (actor.reversed) {
            actor.posX = 198;
        } else {
            actor.posX = 42;
        }
        actor.posY = 160;
    }

    private static void endKind18(Actor actor) {
        if (actor.sequence == 5 || actor.sequence == 4) {
            actor.setSequence(actor.sequence);
            return;
        }
        if (actor.sequence != 5 && actor.sequence != 4 && actor.sequence != 0) {
            if (actor.sequence == 9) {
                GameCanvas.bannerShowing = true;
            }
            actor.setSequence(0);
            return;
        }
    }

    private static void initKind19(Actor actor) {
        if (actor.reversed) {
            actor.posX = 198;
        } else {
            actor.posX = 42;
        }
        actor.posY = 160;
    }

    private static void endKind19(Actor actor) {
        if (actor.sequence == 5 || actor.sequence == 4) {
            actor.setSequence(actor.sequence);
            return;
        }
        if (actor.sequence != 5 && actor.sequence != 4 && actor.sequence != 0) {
            if (actor.sequence == 9) {
                GameCanvas.bannerShowing = true;
            }
            actor.setSequence(0);
            return;
        }
    }

    /**
     * Builds a new Random on each call and takes the absolute value of its next int modulo bound;
     * bound must be positive, since a bound of 0 makes the modulo throw.
     */
    private static int randomBelow(int bound) {
        return Math.abs(new Random().nextInt()) % bound;
    }
}
