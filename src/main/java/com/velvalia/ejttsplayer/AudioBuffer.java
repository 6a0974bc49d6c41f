/*
 * A fixed-size ring buffer of bytes carries synthesized audio from a producer thread to a consumer
 * thread under this object's monitor. write copies in as much as fits, then waits until read has
 * drained the buffer to half full or less. read returns up to the requested bytes and wakes a
 * writer waiting for the buffer to empty. open, close and setComplete switch the opened flag that
 * both sides check, and create must run first because it allocates the array.
 */
package com.velvalia.ejttsplayer;

/**
 * 音频缓冲类，为合成线程和播放线程的缓冲区，基于环形缓冲区。 AudioBuffer提供了读缓冲、写缓冲、读写等待同步、缓冲区复位、暂停等功能。
 * 由AudioWriter对象调用，向此类写入合成语音，由AudioReader反复调用，读出待放语音 的AudioBuffer对象。由两个线程同时访问，合成线程耗时短，播放线程耗时长，
 * 因此采用缓存队列的方式。此类的读写操作线程之间完全同步，可以保证线程间数据通信的同时，避免由环形缓冲区引起的数据错位。
 */
public class AudioBuffer
{
	/**
	 * Negative codes share read's return value with byte counts, so a caller tells them apart by
	 * sign.
	 */
	public static final int AB_SUCCESS = 0;
	public static final int AB_EMPTY = -1;
	public static final int AB_FULL = -2;
	public static final int AB_BUSY = -3;
	public static final int AB_NOT_OPEN = -4;
	
	public final int WRITER_STATE_NONE = 0;
	public final int WRITER_STATE_WAIT_FOR_WRITE = 1;
	public final int WRITER_STATE_WAIT_FOR_READ_COMPLETE = 2;
	public final int READER_STATE_NONE = 0;
	public final int READER_STATE_PAUSED = 1;
	
	private byte[] data;

	private int max_size;
	private int actual_size;
	
	/**
	 * head is the next write index and tail the next read index. actual_size bytes lie from tail
	 * onward, wrapping at max_size, so head equals tail both when empty and when full.
	 */
	private int head;
	private int tail;
	private int opened;	
	private int writer_state;
	private int reader_state;

	/**
	 * 无参构造函数。
	 * 由AudioWriter等类使用，作为写入缓冲区使用。
	 */
	public AudioBuffer()
	{
		data = null;
		max_size = 0;
		actual_size = 0;
		
		head = 0;
		tail = 0;
		opened = 0;
		writer_state = 0;
		reader_state = 0;
	}
	
	public int getActualSize(){
		return actual_size;
	}
	
	public int getMaxSize(){
		return max_size;
	}
	
	/**
	 * 创建缓冲区函数。
	 * 分配指定大小的音频缓冲区并复位读写状态。
	 * @param size 构造缓冲区大小。
	 */
	public int create(int size)
	{
		// Not synchronized and leaves opened unchanged, so call it before open and before other
		// threads touch the buffer.
		max_size = size;
		actual_size = 0;
		data = new byte[size];
		tail = 0;
		head = 0;
		 writer_state = 0;
		 reader_state = 0;
		return AB_SUCCESS;
	}
	
	/** 
	 * 播放完毕函数。
	 * 由于播放线程采用控制流程循环方法，该函数通过读控制进行循环、跳出和等待的控制。
	 *
	 * @return 返回AB_SUCCESS(0)。
	 */
	public synchronized int setComplete()
	{
		close();
		notifyAll();
		return AB_SUCCESS;
	}

	/**
	 * 销毁缓冲区函数。
	 * 暂时无用
	 * @return 返回AB_SUCCESS(0)。
	 */
	public int destroy()
	{
		return AB_SUCCESS;
	}
	
	/**
	 * 打开缓冲区函数。
	 * 由于AudioReader和AudioWriter等类位于两个独立线程，采用属性标志性变量控制。
	 * 当且仅当opened == 1时标志收发情况正常。
	 *
	 * @return 返回AB_SUCCESS(0)。
	 */
	public synchronized int open()
	{
		// Discards unread bytes but keeps reader_state, so a pause survives a close and reopen
		// until resume or create clears it.
		actual_size = 0;
		tail = 0;
		head = 0;		
		opened = 1;
		return AB_SUCCESS;
	}

	/**
	 * 关闭缓冲区函数。
	 * 由于AudioReader和AudioWriter等类位于两个独立线程，采用属性标志性变量控制。
	 * 当且仅当opened == 1时标志收发情况正常。
	 *
	 * @return 返回AB_SUCCESS(0)。
	 */
	public synchronized int close()
	{
		// Wakes a writer blocked in write, which then sees opened == 0 and returns AB_NOT_OPEN, or
		// one in waitForReadComplete, which returns AB_SUCCESS.
		if (opened == 1) {
			opened = 0;
			if (writer_state != WRITER_STATE_NONE) {
				writer_state = WRITER_STATE_NONE;
				notifyAll();
			}
		}
		return AB_SUCCESS;
	}

	/**
	 * 暂停函数，置标志位reader_state为READER_STATE_PAUSED。
	 * 
	 * @return 返回AB_SUCCESS(0)。
	 */
	public synchronized int pause()
	{
		// While paused, read returns AB_BUSY without touching the data, but write still fills the
		// buffer.
		if(opened == 1)
			reader_state = READER_STATE_PAUSED;
		return AB_SUCCESS;
	}

	/**
	 * 暂停恢复函数，置标志位reader_state为READER_STATE_NONE。
	 * 
	 * @return 返回AB_SUCCESS(0)。
	 */
	public synchronized int resume()
	{
		if(opened == 1)
			reader_state = READER_STATE_NONE;
		return AB_SUCCESS;
	}

	/**
	 * 读取数据函数。
	 * 由于AudioReader和AudioWriter等类位于两个独立线程，采用属性标志性变量控制。
	 * 当且仅当opened == 1时标志收发情况正常。对于暂停的处理设计为循环中更新两个线程系统的属性标志写状态writer_state进行synchronized同步，
	 * 由于wait()释放体外同步锁，因此不会出现两个线程互相等待的情况。
	 *
	 * @param rdata 读出数据存放的数组。
	 * @param size 读取数据的字节数。
	 * @return 返回读取的数据的字节数，如果缓冲区为空则返回AB_EMPTY(-1)，缓冲区未打开则返回AB_NOT_OPEN(-4)，
	 * 暂停则返回AB_BUSY(-3)。
	 */
	public synchronized int read(byte[] rdata, int size)
	{
		int read_size = 0;
		if(opened == 1) {
			if(reader_state == READER_STATE_NONE) {
				// Strictly greater: when exactly size bytes remain, the next branch reads them all
				// and returns the same count.
				if (actual_size > size) {
					readCyclic(rdata, size);
					// The writer wakes only at half full or less. With max_size 16384, 12000 bytes
					// held and reads of 4096, it wakes after the first read leaves 7904.
					if (writer_state == WRITER_STATE_WAIT_FOR_WRITE && actual_size <= max_size/2 ) {
						writer_state = WRITER_STATE_NONE;
						notifyAll();
					}
					return size;
				}
				else if (actual_size > 0) { // 有数据未读完，剩余的都读出来
					read_size = actual_size;
					readCyclic(rdata, read_size);
					if (writer_state == WRITER_STATE_WAIT_FOR_WRITE && actual_size <= max_size/2 ) {
						writer_state = WRITER_STATE_NONE;
						notifyAll();
					}
					return read_size;
				}
				else { // 缓冲区没有数据
					// Only an empty buffer releases a writer in waitForReadComplete, so that wait
					// ends once the reader has taken every byte.
					if (writer_state == WRITER_STATE_WAIT_FOR_READ_COMPLETE) {
						writer_state = WRITER_STATE_NONE;
						notifyAll();
					}
					return AB_EMPTY; // 读缓冲区已空，退出前把writer_state置为none，保证读写线程不互相等待
				}
			}
			else{
				return AB_BUSY;
			}		

		}
		else {
			return AB_NOT_OPEN;
		}
	}

	/**
	 * 写入数据函数。
	 * 
	 * 由于AudioReader和AudioWriter等类位于两个独立线程，采用属性标志性变量控制。
	 * 当且仅当opened == 1时标志收发情况正常。每次调用先计算剩余空间，如果不足则将writer_state 
	 * 置为WRITER_STATE_WAIT_FOR_WRITE，并将尽量多的数据copy到缓冲区，
	 * 然后等待读线程唤醒（AudioReader读到缓冲区一半情况）后继续写入，
	 * 若唤醒后缓冲区已关闭，直接返回 AB_NOT_OPEN。
	 *
	 * @param data 写入数据。
	 * @param size 写入数据的字节数。
	 * @return 返回AB_SUCCESS(0)。如果缓冲区未打开则返回AB_NOT_OPEN(-4)。
	 */
	public synchronized int write(byte[] data, int size)
	{
		int write_size = 0;
		
		if(opened == 1) {
			// Each pass writes what fits, and the loop repeats after every wake-up because the
			// reader may have freed less than the remainder.
			while(size > 0) {
				write_size = max_size - actual_size;
				if (write_size < size) { //if free space  < data size
					if (write_size > 0){
						writeCyclic(data, write_size);
						size -= write_size;
						// The rest moves to a fresh array starting at index 0, because writeCyclic
						// always copies from index 0 of its source.
						byte[] temp = new byte[size];
						System.arraycopy(data, write_size, temp, 0, size);
						data = temp;
					}
					
					writer_state = WRITER_STATE_WAIT_FOR_WRITE;

					try {
						wait();
					}
					catch( InterruptedException e){
						e.printStackTrace();
					}

					// A close or setComplete during the wait drops the bytes not yet written.
					if (opened == 0) {
						return AB_NOT_OPEN;
					}
				}
				else{
					writeCyclic(data, size);
					size = 0;
				}
			}
			return AB_SUCCESS;
		}
		else{
			return AB_NOT_OPEN;
		}
	}
		
	/**
	 * 等待数据接收完成函数。如果不为未打开状态，则将writer_state置为WRITER_STATE_WAIT_FOR_READ_COMPLETE，
	 * 并等待该状态变成WRITER_STATE_NONE。
	 * 
	 * @return 返回AB_SUCCESS(0)。
	 */
	public synchronized int waitForReadComplete()
	{
		if (opened == 1)  {
			// Waits once and returns AB_SUCCESS after read empties the buffer or close runs. When
			// the buffer is not open, it returns at once.
			writer_state = WRITER_STATE_WAIT_FOR_READ_COMPLETE;
			try{
				wait();
			}
			catch( InterruptedException e){}
		}	
		return AB_SUCCESS;
	}

	
	/**
	 * 用于从缓冲区提取size长数据，由read函数调用，基于环形缓冲区的循环读出。
	 * 由于缓冲区的内部结构是循环队列，而读取数据需要按正常顺序读出，需要将读出的触头tail，判断tail+size是否将越过缓冲区的最后一个单元，
	 * 如果越过，按从tail到缓冲区尾部，以及从缓冲区头部到tail+size-max_size两部分读数据；如果不越过，则直接将data复制进去。
	 * 
	 * @param rdata 读出数据存放的数组。
	 * @param size 读取数据的字节数。
	 * @return 返回AB_SUCCESS(0)。
	 */
	public int readCyclic(byte[] rdata, int size)
	{
		// With max_size 16384, tail 16000 and size 1000, 384 bytes come from the end and 616 from
		// the start, and tail becomes 17000 % 16384 = 616. The caller must hold the monitor and
		// ask for no more than actual_size.
		if(tail + size > max_size){ // 跨越缓冲区尾部，分两段复制
			int size0 = max_size - tail;
			System.arraycopy(data, tail, rdata, 0, size0);
			System.arraycopy(data, 0, rdata, size0, size - size0);
		}else{
			System.arraycopy(data, tail, rdata, 0, size);
		}
		tail = (tail + size) % max_size;
		actual_size -= size;
		return AB_SUCCESS;
	}

	/**
	 * 用于向缓冲区写入size长数据，由write函数调用，基于环形缓冲区的循环写入。
	 * 由于缓冲区的内部结构是循环队列，而写入数据需要按正常顺序读出，需要将写入的触头head，
	 * 判断head+size是否将越过缓冲区的最后一个单元，如果越过，按从head到缓冲区尾部，
	 * 以及从缓冲区头部到head+size-max_size两部分写入数据；如果不越过，则直接将data复制进去。
	 * 
	 * @param data 写入数据。
	 * @param size 写入数据的字节数。
	 * @return 返回AB_SUCCESS(0)。
	 */
	public int writeCyclic(byte[] data, int size)
	{
		// Mirrors readCyclic. The caller must hold the monitor and pass no more than max_size -
		// actual_size bytes.
		if(head + size > max_size){ // 跨越缓冲区尾部，分两段复制
			int size0 = max_size - head;
			System.arraycopy(data, 0, this.data, head, size0);
			System.arraycopy(data, size0, this.data, 0, size - size0);
		}else{
			System.arraycopy(data, 0, this.data, head, size);
		}
		head = (head + size) % max_size;
		actual_size += size;
		return AB_SUCCESS;
	}
}
