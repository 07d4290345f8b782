/*
 * Parses UMD book files, which hold a signature and then '#' tags carrying type, metadata and ids,
 * each possibly followed by '$' data blocks. scanBlocks walks the file once through the DataReader
 * to collect the book type, metadata, total size, chapter offsets and titles, the cover and
 * contentStart, the file position where content begins. open saves these in an info file and
 * isValid restores them from it. Pages come from a forward-only stream: reopenStream rewinds to
 * contentStart and resets currentPage, then readBlocks skips whole blocks until the wanted one
 * lands in pageBytes. Type 2 books treat each block as an image page; other types inflate 32 KB
 * text blocks into strings.
 */
package com.nordelor.book.parse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordelor.book.env.DisplayConfig;
import com.nordelor.book.parse.data.BlockInfo;
import com.nordelor.book.parse.data.ChapterIndex;
import com.nordelor.book.parse.data.TypedValue;
import com.nordelor.book.parse.util.CompressUtil;
import com.nordelor.book.parse.util.DataReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

public class UmdBookParser extends BookParser {

	private final String FORMAT = "umd";

	/**
	 * Path reopened by reopenStream and measured by checkBlockSize.
	 */
	String filePath3;

	/**
	 * Text positions map to blocks by division: byte 70000 is in 1-based block 3 (70000 / 32768 =
	 * 2, plus 1), and its remainder 4464 is 2232 characters in.
	 */
	public final int BLOCK_SIZE = 32 * 1024;

	public final int HALF_BLOCK_SIZE = BLOCK_SIZE / 2;

	/**
	 * When true, readBlocks acts as if the '$' and block index were already consumed and uses
	 * savedOffset as the index.
	 */
	private boolean inBlock;

	/**
	 * Raw bytes of the block that readBlocks loaded last; readers of it set it to null once it has
	 * been consumed.
	 */
	private byte[] pageBytes;

	/**
	 * Filled only while totalSize is still 0, so only the first scan records block lengths and
	 * positions.
	 */
	private Vector blockLengths;

	private Vector pageOffsets;

	/**
	 * One int per 4 bytes of the tag 131 block; text callers compare byte positions against it,
	 * image callers compare page numbers.
	 */
	public int[] chapterOffsets;

	private int savedOffset;

	/**
	 * Id read from tags; handleBlock tells the chapter-title block from content by comparing the
	 * block index with it.
	 */
	private int chunkId;

	public Bitmap cover;

	public String[] metadata;

	public String[] chapterTitles;

	/**
	 * Position of the '$' that starts the first content block, 9 bytes before the data: the
	 * marker, the block index int and the length int.
	 */
	private long contentStart;

	/**
	 * Read from tag 11, then replaced by the page count at the end of scanBlocks when pageOffsets
	 * exists.
	 */
	public long totalSize;

	/**
	 * 1 when the type byte of tag 1 is 1, otherwise 2; type 2 pages are decoded as images.
	 */
	public byte bookType;

	DataReader reader;

	/**
	 * 1-based index of the last block read, or -1 right after reopenStream; reads move forward
	 * from here.
	 */
	public int currentPage = -1;

	String[] pageTexts;

	/**
	 * Set by getItemByProgress and consumed once by the next getChapterItem, which copies it into
	 * block.length.
	 */
	private int pendingOffset = -1;

	public UmdBookParser(int id, String path) {
		super(id, 3, path);

		this.filePath3 = path;
		this.bookId = id;
		this.reader = new DataReader();
		// If opening fails the stream stays null, and scanBlocks and readBlocks then return
		// without reading.
		try {
			this.reader.stream = new FileInputStream(new File(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPageIndex(int pageIdx) {

	}

	@Override
	public void release() {
		if (this.cover != null && !this.cover.isRecycled()) {
			this.cover.recycle();
			this.cover = null;
		}
		this.pageTexts = null;
	}

	@Override
	public boolean isOpenable() {
		// Metadata must exist before the scan so handleTag stores the strings; with false, the
		// scan of a text book stops at the first content block.
		this.metadata = new String[9];
		scanBlocks(false);
		reopenStream();
		// A bad signature or a book without content leaves contentStart at 0.
		return this.contentStart > 0;
	}

	@Override
	public void open() {
		// Persists the scan results from isOpenable so later sessions can skip the scan through
		// isValid.
		CBUmdKeyInfo keyInfo = new CBUmdKeyInfo(this.bookType,
				this.metadata, this.totalSize, this.contentStart,
				this.chapterTitles, this.pageOffsets, this.chapterOffsets);
		BookFileUtil.saveObject(getInfoFilePath(), keyInfo);
	}

	private void deleteFile(String path) {
		File file = new File(path);
		if ((file.exists()) && (file.isFile()))
			try {
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	public boolean isValid() {
		// True only when the info file loads as a CBUmdKeyInfo with non-empty metadata; a file
		// that exists but cannot be loaded gives false.
		Object info = BookFileUtil.loadObject(getInfoFilePath());
		boolean bool = false;
		if (info == null) {
			File file = new File(getInfoFilePath());
			if (file.exists()) {
				bool = file.isFile();
				bool = false;
			} else {
				bool = false;
			}
		} else {
			bool = info.getClass().getName().endsWith(".CBUmdKeyInfo");
			if (bool) {
				bool = applyKeyInfo((CBUmdKeyInfo) info);
			}
		}
		return bool;
	}

	/**
	 * Restores the saved scan state and rewinds the stream to contentStart so page reads can
	 * start.
	 */
	private boolean applyKeyInfo(CBUmdKeyInfo keyInfo) {
		boolean bool = false;
		if ((keyInfo.metadata != null)
				&& (keyInfo.metadata.length > 0)) {
			this.bookType = keyInfo.bookType;
			this.metadata = keyInfo.metadata;
			this.totalSize = keyInfo.totalSize;
			this.contentStart = keyInfo.contentStart;
			this.chapterTitles = keyInfo.chapterTitles;
			this.pageOffsets = keyInfo.pageOffsets;
			this.chapterOffsets = keyInfo.mChapOffsetInfoArray;
			reopenStream();
			bool = true;
		}
		return bool;
	}

	@Override
	public ChapterIndex getContents() {
		ChapterIndex contents = null;
		if ((this.chapterTitles != null) && (this.chapterTitles.length > 0)) {
			contents = new ChapterIndex();
			// The count field receives the book id.
			contents.count = this.bookId;
			for (int i = 0; i < this.chapterTitles.length; i++)
				contents.items.add(this.chapterTitles[i]);
		}
		return contents;
	}

	/**
	 * For image books progress times the page count picks the page, so 0.5 of 40 pages is page 20;
	 * for text it picks a block and keeps the character offset inside it for getChapterItem.
	 */
	@Override
	public BlockInfo getItemByProgress(float progress) {
		BlockInfo block = null;
		if (this.bookType == 2) {
			int j = (int) (progress * this.totalSize);
			block = getChapterItem(0, j);
		} else {
			int[] indices = computeBlockIndices(progress);
			this.pendingOffset = indices[2];
			reopenStream();
			block = getChapterItem(-1, indices[0]);
		}
		return block;
	}

	@Override
	public BlockInfo getItem(int chapter, int paragraph) {
		BlockInfo block = null;
		int[] indices = null;

		if (bookType != 2) {
			// The paragraph is a character position and each character takes two bytes; paragraph
			// 40000 becomes byte 80000, block 3, character 7232 in that block.
			indices = getIndicesForOffset(paragraph << 1);
			if (indices != null) {
				reopenStream();
				this.inBlock = false;
				block = getChapterItem(-1, indices[0]);
				block.length = indices[2];
			}
		}
		return block;
	}

	/**
	 * Image books: page over page count. Type 1: character offset over half the byte size, capped
	 * at 1. Other cases give 0.
	 */
	@Override
	public float getRatio(int pageIndex, int offset) {
		float ratio = 0.0F;
		if (this.bookType == 2) {
			if (this.totalSize != 0L)
				ratio = pageIndex / (float) this.totalSize;
		} else if ((this.totalSize != 0L) && (this.bookType == 1)) {
			ratio = Math.min(1.0F,
					offset / (float) (this.totalSize >> 1));
		}
		return ratio;
	}

	/**
	 * Returns the 1-based block, the 0-based block, the character offset inside the block and a
	 * chapter index; progress 0.25 of 280000 bytes is byte 70000, giving 3, 2, 2232.
	 */
	public int[] computeBlockIndices(float progress) {
		int j = (int) (this.totalSize * progress);		
		int[] offsets = new int[4];

		if (this.chapterOffsets != null) {
			// A position past the last chapter offset belongs to the last chapter; otherwise the
			// chapter before the first larger offset is used, -1 if that is the first.
			if (j > this.chapterOffsets[this.chapterOffsets.length - 1])
				offsets[3] = (this.chapterOffsets.length - 1);
			for (int i = 0; i < this.chapterOffsets.length; i++)
				if (j < this.chapterOffsets[i]) {
					offsets[3] = (i - 1);
					break;				
				} 
		}
		offsets[0] = (j / BLOCK_SIZE + 1);//block index
		offsets[1] = (j / BLOCK_SIZE);
		offsets[2] = (j % BLOCK_SIZE / 2);
		return offsets;
	}


	/**
	 * Indices of the block where chapter i starts.
	 */
	public int[] getBlockIndices(int i) {
		int paragraph = this.chapterOffsets[i];

		return getIndicesForOffset(paragraph);
	}

	public int[] getIndicesForOffset(long paragraph) {
		int[] indices = null;
		if (this.chapterOffsets != null) {
			indices = new int[4];
			for (int i = 0; i < this.chapterOffsets.length; i++) {
				int j = i;
				if (j == this.chapterOffsets.length - 1) {
					indices[3] = (i - 1);
					break;
				}
				if (paragraph < this.chapterOffsets[i]) {
					indices[3] = (i - 1);
					break;
				}
				if (paragraph > this.chapterOffsets[(this.chapterOffsets.length - 1)]) {
					indices[3] = (this.chapterOffsets.length - 1);
				}
			}
			// Same split as computeBlockIndices, taken from a byte position instead of a progress
			// ratio.
			indices[0] = (int) (paragraph / BLOCK_SIZE + 1);
			indices[1] = (int) (paragraph / BLOCK_SIZE);
			indices[2] = (int) (paragraph % BLOCK_SIZE / 2);
		}
		return indices;
	}

	/**
	 * Text books: paragraph is a 1-based block number, or a chapter start when chapter > 0; image
	 * books: paragraph is a page number.
	 */
	@Override
	public BlockInfo getChapterItem(int chapter, int paragraph) {
		BlockInfo block = null;
		int j;
		if (this.bookType != 2) {
			int blockIndex = 0;
			// Block 0 is read as block 1.
			j = paragraph == 0 ? 1 : paragraph;
			if (chapter > 0) {
				int[] indices = getBlockIndices(chapter);
				if (indices == null)
					return null;
				// Here the character offset inside the block is kept, which later becomes
				// block.length.
				blockIndex = indices[2];
				j = indices[0];
				reopenStream();
			}

			// The stream only moves forward, so a block at or before the current one needs a
			// rewind first.
			if (this.currentPage >= j) {
				reopenStream();
			}
			// Number of blocks to advance: from block 3 to block 5 is 2, so one block is skipped
			// and the next is loaded; after a rewind the full count j is used.
			int k = j - this.currentPage;
			boolean bool = false;
			if (this.currentPage == -1)
				k = j;
			readBlocks(k);
			this.currentPage = j;
			byte[] bytes = CompressUtil.inflate(this.pageBytes);
			// Where a byte equal to 41 is directly followed by a 32, the earlier byte becomes 10
			// and the 32 becomes 0.
			for (int m = 0; m < bytes.length; m++) {
				if (bool)
					if (bytes[m] == 32) {
						bytes[(m - 1)] = 10;
						bytes[m] = 0;
						bool = false;
						
					} else {
						bool = false;
					}
				if (bytes[m] == 41) {
					bool = true;
				}
			}

			this.pageBytes = null;
			String str = null;
			// Drops bytes past totalSize in the last block: with totalSize 70000 and block 3,
			// 65536 + 32768 is too large, so only 4464 bytes are kept.
			if ((j - 1) * BLOCK_SIZE + bytes.length > this.totalSize) {
				byte[] trimmed = new byte[(int) (this.totalSize - (j - 1)
						* BLOCK_SIZE)];
				System.arraycopy(bytes, 0, trimmed, 0,
						trimmed.length);
				bytes = trimmed;
			}

			bytes = CompressUtil.toUtf8(bytes);
			try {
				str = new String(bytes, "UTF-8");
			} catch (Exception e) {
				deleteFile(getInfoFilePath());
				return null;
			}
			block = new BlockInfo(this.bookId, -1, this.currentPage, 1,
					str);
			// Offset in characters of the block start: block 3 starts at 65536 bytes, which is
			// 32768 characters.
			block.offset = (BLOCK_SIZE * (j - 1) / 2);
			if (chapter > 0)
				block.length = blockIndex;
			if (this.pendingOffset != -1) {
				block.length = this.pendingOffset;
				this.pendingOffset = -1;
			}
			return block;
		}
		// A chapter with paragraph 0 opens the page after that chapter's offset; chapter 0 with
		// paragraph 0 opens page 1.
		j = paragraph;
		if (chapter != 0 && paragraph == 0 && this.chapterTitles != null
				&& this.chapterTitles.length > 1) {
			j = this.chapterOffsets[chapter] + 1;
		} else if (chapter == 0 && paragraph == 0) {
			j = 1;
		}
		block = loadImagePage(j, j);
		return block;
	}

	/**
	 * Every seek starts here: close, reopen the file, skip to contentStart and mark no block as
	 * read. Failures are only printed.
	 */
	private synchronized void reopenStream() {
		try {
			if (this.reader.stream != null)
				this.reader.stream.close();
			this.reader.stream = new FileInputStream(new File(
					this.filePath3));
			this.reader.position = 0L;
			this.reader.skip(this.contentStart);
			this.currentPage = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes only the image bounds, so the returned block carries width and height but no pixels.
	 */
	private BlockInfo loadImagePage(int blockIndex, int pageIndex) {
		synchronized (this) {
			try {
				if (this.currentPage >= pageIndex) {
					reopenStream();
				}
				int i = pageIndex - this.currentPage;
				if (this.currentPage == -1)
					i = pageIndex;
				readBlocks(i);
				if (this.pageBytes == null) {
					return null;
				}
				this.currentPage = pageIndex;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(this.pageBytes, 0,
						this.pageBytes.length, options);
				return new BlockInfo(this.bookId, pageIndex, pageIndex, 4,
						new TypedValue(options.outWidth,
								options.outHeight, null));
			} catch (Exception ex) {
				this.deleteFile(this.getInfoFilePath());
				ex.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Loads the page block and decodes it downsampled toward a third of the screen size.
	 */
	@Override
	public Bitmap renderRegion(TypedValue dimension, int left, int top,
			int blockIndex, int pageIndex) {
		synchronized (this) {
			Bitmap bitmap = null;
			try {
				if (this.currentPage >= pageIndex) {
					reopenStream();
				}
				int i = pageIndex - this.currentPage;
				if (this.currentPage == -1)
					i = pageIndex;
				readBlocks(i);
				if (this.pageBytes != null) {
					this.currentPage = pageIndex;
					int j = DisplayConfig.screenWidth / 3;
					int k = DisplayConfig.screenHeight / 3;
					// Swaps with XOR so j is the shorter side: a 2400 by 1080 screen gives 800 and
					// 360, swapped to 360 and 800.
					if (j > k) {
						j ^= k;
						k ^= j;
						j ^= k;
					}

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = calcSampleSize(this.pageBytes, j,
							k);
					bitmap = BitmapFactory.decodeByteArray(
							this.pageBytes, 0, this.pageBytes.length, options);
					this.pageBytes = null;
				}
			} catch (Exception ex) {
				this.deleteFile(this.getInfoFilePath());
				ex.printStackTrace();
				return bitmap;
			}
			return bitmap;
		}
	}

	/**
	 * block.end is treated as the page number; no next block exists past getPageCount.
	 */
	@Override
	public BlockInfo getNextItem(BlockInfo block) {
		BlockInfo next = null;
		if (block != null) {
			int end = block.end;
			if (end < getPageCount()) {
				next = getChapterItem(0, end + 1);
			}
		}
		return next;
	}

	@Override
	public BlockInfo getPreviousItem(BlockInfo block) {
		BlockInfo previous = null;
		if (block != null) {
			int end = block.end;
			if (end > 1) {
				previous = getChapterItem(0, end - 1);
			}
		}
		return previous;
	}

	/** The last page of the book (the callers' end-of-book test). */
	@Override
	public boolean isFirstItem(BlockInfo block) {
		return block != null && block.end >= getPageCount();
	}

	/** The first page of the book (the callers' start-of-book test). */
	@Override
	public boolean isLastItem(BlockInfo block) {
		return block != null && block.end <= 1;
	}

	/**
	 * UMD text is one stream and its pages do not follow the chapters, so the only chapter end
	 * among the blocks is the end of the book, as for TXT.
	 */
	@Override
	public boolean isChapterStart(BlockInfo block) {
		return isFirstItem(block);
	}

	/**
	 * Returns the chapter title for a position: for text the second argument is a character offset
	 * doubled into bytes, for image books the first is a page number, with "(chapter/page within
	 * chapter)" appended.
	 */
	@Override
	public String getText(int paragraph, int totalSize) {
		// Text chapters cover offset[k] <= i < offset[k+1]; image chapters cover offset[k] < i <=
		// offset[k+1], so image pages count from 1 after each offset. With offsets 0, 10, 25, page
		// 12 gives "(2/2)".
		int count1 = 1;
		int i = paragraph;
		String text = null;
		if (this.bookType == 2) {
			count1 = 0;
		} else {
			i = totalSize << 1;
		}

		// Without chapters the title from tag 2 is returned.
		if ((this.chapterOffsets == null) || (this.chapterOffsets.length == 0)) {
			if (this.metadata != null) {
				text = this.metadata[0];
				if (this.bookType == 2) {
					text = new StringBuilder(String.valueOf(text)).append("(1/")
							.append(i).append(")").toString();
				}
			}
			return text;
		}
		
		int count2 = this.chapterOffsets.length;
		if (i + count1 > this.chapterOffsets[count2 - 1]) {
			text = this.chapterTitles[(count2 - 1)];
			if (this.bookType == 2) {
				text = new StringBuilder(String.valueOf(text)).append("(")
						.append(count2).append("/")
						.append(i - this.chapterOffsets[(count2 - 1)])
						.append(")").toString();
			}
			return text;
		}
	
		for (int k = 0; k < count2 - 1; k++) {
			if ((i + count1 <= this.chapterOffsets[k])
					|| (i > this.chapterOffsets[(k + 1)] - count1))
				continue;
			text = this.chapterTitles[k];
			if (this.bookType == 2) {
				text = new StringBuilder(String.valueOf(text)).append("(")
						.append(k + 1).append("/").append(i - this.chapterOffsets[k])
						.append(")").toString();
			}
			return text;
		}
		return text;
	}


	/**
	 * Same chapter ranges as getText, returning the index, or -1 without chapters or before the
	 * first range.
	 */
	public int getChapterIndex(int paragraph, int k) {
		int i = paragraph;
		int j = 1;
		if (this.bookType == 2) {
			j = 0;
		} else {
			i = k << 1;
		}
		if ((this.chapterOffsets == null) || (this.chapterOffsets.length == 0))
			return -1;
		int count = this.chapterOffsets.length;
		if (i + j > this.chapterOffsets[count - 1])
			return count - 1;
		for (k = 0; k < count - 1; k++) {
			if (i + j > this.chapterOffsets[k]) {
				if (i > this.chapterOffsets[(k + 1)] - j) {
					continue;
				}
				return k;
			}
		}
		return -1;

	}

	@Override
	public void close() {
		try {
			// After this, readBlocks does nothing because the reader is null.
			this.reader.close();
			this.reader = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (this.cover != null && !this.cover.isRecycled()) {
			this.cover.recycle();
			this.cover = null;
		}
		this.currentPage = -1;
	}

	/**
	 * Reads forward from the current stream position: tags go through handleTag, and each '$'
	 * block lowers count; blocks are skipped until count reaches 0, then that block is loaded into
	 * pageBytes. A count of 2 skips one block and loads the next.
	 */
	private void readBlocks(int count) {
		if (this.reader != null && this.reader.stream != null) {
			int j = 0;
			try {
				int i = 0;
				if (!this.inBlock) {
					i = reader.readByte();
				} else {
					j = this.savedOffset;
					i = 36;
				}
				boolean found = false;
				do {
					if (i == 35) {
						// '#' starts a tag
						while (i == 35) {
							short word0 = this.reader.readShort();
							// Tag 129 ends the walk without loading anything.
							if (word0 == 129)
								return;

							this.reader.skip(1L);
							// The stored length covers a 5-byte header: '#', the two-byte tag, one
							// skipped byte and the length byte itself.
							int k = reader.readByte() - 5;
							handleTag(word0, k);
							if (word0 == 135)
								break;

							switch (word0) {
							case 10:
								chunkId = reader.readInt();
								break;
							case 241:
								this.reader.skip(16L);
								break;
							default:
								break;
							}

							i = this.reader.readByte();
						}
					} else if (i == 36) {
						// '$' starts a data block
						while (i == 36) {
							count--;
							if (!this.inBlock)
								j = this.reader.readInt();
							else {
								this.inBlock = false;
							}
							// The stored length includes the 9 header bytes: '$' and two ints.
							int k = this.reader.readInt() - 9;
							if (count <= 0) {
								// Type 1 content goes through the text path of handleBlock, others
								// through the page path.
								if (this.bookType == 1) {
									handleBlock(132, j, k);
								} else {
									handleBlock(14, j, k);
								}
								found = true;
								break;
							}
							this.reader.skip(k);
							i = this.reader.readByte();
						}
					} else {
						// Any byte other than a tag or block marker stops the read and leaves
						// pageBytes as it was.
						return;
					}
				} while (!found);
			} catch (IOException ex) {
				// A read error removes the info file so the book is scanned again later.
				this.deleteFile(this.getInfoFilePath());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Reads a tag's payload: tag 1 sets the book type, tags 2 to 9 store strings in metadata slots
	 * 0 to 7 when metadata exists, tag 11 sets totalSize, and tags 14 and 129 to 132 update
	 * chunkId.
	 */
	private void handleTag(short tag, int length) throws IOException {
		String str = null;
		switch (tag) {
		case 1:
			int i = this.reader.readByte();
			if (i == 1) {
				this.bookType = 1;
			} else {
				this.bookType = 2;
			}
			this.reader.skip(2L);
			break;
		case 2:
			str = this.reader.readString(length);
			if (this.metadata != null)
				this.metadata[0] = str;
			break;
		case 3:
			str = this.reader.readString(length);
			if (this.metadata != null)
				this.metadata[1] = str;
			break;
		case 4:
			str = this.reader.readString(length);
			if (this.metadata == null)
				break;
			this.metadata[2] = str;
			break;
		case 5:
			str = this.reader.readString(length);
			if (this.metadata == null)
				break;
			this.metadata[3] = str;
			break;
		case 6:
			str = this.reader.readString(length);
			if (this.metadata == null)
				break;
			this.metadata[4] = str;
			break;
		case 7:
			str = this.reader.readString(length);
			if (this.metadata == null)
				break;
			this.metadata[5] = str;
			break;
		case 8:
			str = this.reader.readString(length);
			if (this.metadata == null)
				break;
			this.metadata[6] = str;
			break;
		case 9:
			str = this.reader.readString(length);
			if (this.metadata == null)
				break;
			this.metadata[7] = str;
			break;
		case 11:
			this.totalSize = this.reader.readInt();
			break;
		case 14:
			this.chunkId = this.reader.readByte(); 
			break;
		case 130:
			// Tag 130 skips one byte and then falls through to read chunkId as an int.
			this.reader.skip(1L);
		case 129:
		case 131:
		case 132:
			this.chunkId = this.reader.readInt();
			break;
		default:
			break;
		}
	}

	/**
	 * Handles one data block by kind and returns true only when content of a non-image book was
	 * copied into pageBytes.
	 */
	private boolean handleBlock(int tag, int entryCount, int blockSize)
			throws IOException {
		int j = 0;

		boolean result = false;
		byte[] bytes = null;
		// Negative or oversized lengths throw before any allocation.
		checkBlockSize(blockSize);
		switch (tag) {
		case 14:
			if (this.blockLengths == null)
				this.blockLengths = new Vector();
			if (this.pageOffsets == null)
				this.pageOffsets = new Vector();
			Integer length = new Integer(blockSize);
			Long offset = new Long(this.reader.position);
			// Page positions and lengths are only recorded during the first scan, while totalSize
			// is still 0.
			if (this.totalSize == 0L) {
				this.blockLengths.addElement(length);
				this.pageOffsets.addElement(offset);
			}
			this.pageBytes = new byte[length.intValue()];
			this.reader.read(this.pageBytes);
			break;
		case 129:
			this.reader.skip(blockSize);
			break;
		case 130:
			// Only the first cover is decoded; later cover blocks are skipped.
			if (this.cover == null) {
				bytes = new byte[blockSize];
				this.reader.read(bytes);
				int i = DisplayConfig.screenWidth / 3;
				j = DisplayConfig.screenHeight / 3;
				if (i > j) {
					i ^= j;
					j ^= i;
					i ^= j;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = calcSampleSize(bytes, i, j);
				this.cover = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						options);
			} else {
				this.reader.skip(blockSize);
			}
			break;
		case 131:
			this.chapterOffsets = new int[blockSize >> 2];
			for (int i = 0; i < this.chapterOffsets.length; i++)
				this.chapterOffsets[i] = this.reader.readInt();
			break;
		case 132:
			// The block whose index matches chunkId holds the titles: for each chapter, a length
			// byte followed by length/2 chars.
			if (entryCount == this.chunkId) {
				this.chapterTitles = new String[this.chapterOffsets.length];
				for (int i = 0; i < this.chapterOffsets.length; i++) {
					int k = this.reader.readByte();
					StringBuffer title = new StringBuffer(k >> 1);
					for (int m = 0; m < k >> 1; m++)
						title.append(this.reader.readChar());
					this.chapterTitles[i] = title.toString();
				}				
			} else {
				if (this.bookType != 2) {
					bytes = new byte[512];
					ByteArrayOutputStream out = new ByteArrayOutputStream();

					if (blockSize > bytes.length) {
						int len = bytes.length;
						// Copies in 512-byte pieces; 1300 bytes are read as 512, 512, then 276. A
						// short read writes what arrived and stops.
						for (; blockSize > len; blockSize -= len) {
							int read = reader.read(bytes, 0, len);
							if (read != len) {
								out.write(bytes, 0, read);
								blockSize = 0;
								break;
							}
							out.write(bytes, 0, len);
						}
						out.write(bytes, 0,
								reader.read(bytes, 0, blockSize));
					} else {
						out.write(bytes, 0,
								reader.read(bytes, 0, blockSize));
					}
					out.flush();
					this.pageBytes = out.toByteArray();
					out.close();
					result = true;
				}
			}
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Rejects sizes below 0 or larger than what remains of the file after the reader position.
	 */
	private void checkBlockSize(int blockSize) throws IOException {
		long remaining = new File(this.filePath3).length() - this.reader.position;
		if (blockSize < 0 || blockSize > remaining)
			throw new IOException("Invalid block size: " + blockSize);
	}

	/**
	 * Reads the signature, then each tag and the data blocks after it, with k naming the block
	 * kind. contentStart is the first text block whose index is not chunkId, or the first page
	 * block for image books. With onlyFirstImage false a text book stops there; otherwise the scan
	 * continues, which lets getCover reach the cover block.
	 */
	private void scanBlocks(boolean onlyFirstImage) {
		try {
			boolean bool = false;
			if ((this.reader == null) || (this.reader.stream == null))
				return;
			// UMD file signature
			int i = this.reader.readInt();
			// Any other signature closes the reader and leaves contentStart at 0.
			if (-560292983 != i) {
				this.reader.close();
				return;
			}
			int j = this.reader.readByte();
			
			while (j == 35) {
				int k = this.reader.readShort();
				this.reader.skip(1L);
				int blockCount = this.reader.readByte() - 5;
				handleTag((short) k, blockCount);
								
				if (k == 135) {
					break;
				}  else if (k == 10) {
					this.chunkId = reader.readInt();
					// Tags 10 and 241 are followed by an extra int or 16 bytes, and their blocks
					// are handled as kind 132.
					k = 132;
				}  	else if (k == 241) {
					this.reader.skip(16L);
					k = 132;
				} 
				
				j = this.reader.readByte();
				// A byte of 1 between items is skipped.
				if (j == 1) {
					j = this.reader.readByte();
				}
				
				while (j == 36) {
					int blockIndex = this.reader.readInt();
					int blockSize = this.reader.readInt() - 9;
					
					if (!bool) {						
						if (k == 132 && bookType == 1 && blockIndex != chunkId) {
							this.contentStart = (this.reader.position - 9L);							
							if (!onlyFirstImage) {
								return;
							}
							bool = true;							
						}
						if (bookType == 2) {						
							if (!bool && k == 14) {
								this.contentStart = (this.reader.position - 9L);
								bool = true;								
							}
						}
					}					
					// In image books, kind 132 blocks other than the title block are pages.
					if (k == 132 && bookType == 2 && blockIndex != chunkId)
						k = 14;
					// A kind 15 block is handled as a page and, if no content start is set yet,
					// marks the content start.
					if (k == 15) {					
						if (!bool) {
							this.contentStart = (this.reader.position - 9L);
							k = 14;
							bool = true;									
						}					
					}
					handleBlock(k, blockIndex, blockSize);
					j = this.reader.readByte();
					if (j == 1) {
						j = this.reader.readByte();
					}
				}
			}
		} catch (IOException ex) {
			deleteFile(getInfoFilePath());
			ex.printStackTrace();
		}
		// From here on, totalSize is the number of page blocks found.
		if (this.pageOffsets != null)
			this.totalSize = this.pageOffsets.size();
	}

	/**
	 * Returns the cached cover, or scans with onlyFirstImage true to decode one and stores it in
	 * the cover cache.
	 */
	@Override
	public Bitmap getCover() {
		if (this.cover != null) {
			return this.cover;
		}

		int k = DisplayConfig.screenWidth / 3;
		int m = DisplayConfig.screenHeight / 3;
		if (k > m) {
			k ^= m;
			m = k ^ m;
			k ^= m;
		}

		scanBlocks(true);
		if (cover != null) {
			CoverCache.getInstance().saveCover(bookId, cover);
			return cover;
		}

		return null;
	}

	/**
	 * Decodes bounds only and returns the larger size ratio, at least 1: a 1200 by 1600 image into
	 * 360 by 800 gives max(3, 2) = 3. Undecodable data gives 1.
	 */
	public static int calcSampleSize(byte[] bytes, int targetWidth,
			int targetHeight) {
		int i = 1;

		if (bytes != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0,
					bytes.length, options);
			if ((options.outWidth > 0) && (options.outHeight > 0)) {
				i = Math.max(options.outWidth / targetWidth,
						options.outHeight / targetHeight);
				int j = i;
				if (j <= 0)
					i = 1;
			}
		}
		return i;
	}

	/**
	 * Image books count page blocks; text books round up totalSize / 32768, so 70000 bytes make 3
	 * pages.
	 */
	public int getPageCount() {
		if (this.bookType == 2)
			return this.pageOffsets != null ? this.pageOffsets.size() : 0;
		return this.totalSize % BLOCK_SIZE == 0L ? (int) (this.totalSize / BLOCK_SIZE)
				: (int) (this.totalSize / BLOCK_SIZE + 1L);
	}

}
