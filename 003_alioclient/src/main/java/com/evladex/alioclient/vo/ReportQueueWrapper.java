package com.evladex.alioclient.vo;

import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;
import com.evladex.common.exception.BizException;
import com.evladex.common.vo.ReportVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 발송 성공 및 에러 건 신규로 Queue를 만들고 DMS에 report 시 사용.
 * DMS가 일정기간 죽어도 쌓이게 한다.
 * 운영 중 type 변경시 주의할 것.
 *
 */
public class ReportQueueWrapper implements Serializable {

	private static final long serialVersionUID = 4297302697679244748L;

	/**
	 * There is one shared instance. The conf of the first getInstance call fixes the limits and
	 * file path; later conf arguments are ignored.
	 */
	private static ReportQueueWrapper	reportQueueWrapper;
	private List<ReportVo>			reportQueue;
	private int								maxQueueSize;
	private int								maxQueueAddFailSize;
	private String							reportQueueFileName;
	
	
	private ReportQueueWrapper(AlioConfig conf) throws IOException, BizException {
		this.maxQueueSize = conf.getREPORT_QUEUE_SIZE();
		// Retries may go past the normal limit by one slot per report thread. For example, a queue
		// size of 1000 and 5 threads allow 1005 entries.
		this.maxQueueAddFailSize = conf.getREPORT_QUEUE_SIZE() + conf.getREPORT_THREAD_COUNT();
		this.reportQueueFileName = conf.getREP_PATH() + File.separator + AlioDefine.REPORT_QUEUE_FILE_NAME;
		makeQueue();
	}
	
	private void makeQueue() throws IOException, BizException {
		// reportQueue is still null here, so readQueueFile does not return early and loads any
		// saved file. Without a file, an empty list is made.
		readQueueFile();
		if (reportQueue == null) {
			reportQueue = Collections.synchronizedList(new ArrayList<ReportVo>());
		}
	}
	
	/**
	 * @param conf
	 * @return ReportQueueWrapper
	 * @throws IOException
	 */
	public synchronized static ReportQueueWrapper getInstance(AlioConfig conf) throws IOException, BizException {
		if (ReportQueueWrapper.reportQueueWrapper == null) {
			ReportQueueWrapper.reportQueueWrapper = 
					new ReportQueueWrapper(conf);
		}
		return ReportQueueWrapper.reportQueueWrapper;
	}	
	
	
	/**
	 * @return Report enty
	 */
	public synchronized ReportVo getReportEnty() {
		ReportVo enty = null;
		if (reportQueue == null) {
			return enty;
		}
		if (!reportQueue.isEmpty()) {
			// The oldest entry comes out first; null is returned when the queue is empty.
			enty = reportQueue.get(0);
			reportQueue.remove(0);
		}
		return enty;
	}
	
	/**
	 * Report Enty 추가.
	 * DMS 발송 성공 및 에러  모두 해당
	 * @param enty
	 */
	public synchronized boolean addReportEnty(ReportVo enty) {
		boolean result = false;
		if (reportQueue == null || enty == null) {
			return result;
		}
		// false means the entry was not queued because the queue is full.
		if (reportQueue.size() < maxQueueSize) {	// 정해진 수 이상의 경우만 저장하지 않도록 한다.
			reportQueue.add(enty);
			result = true;
		}
		return result;
	}
	
	/**
	 * DMS측에 전송실패 일경우 queue 추가시 maxQueueSize + thread count 가될때까지는 add 한다.
	 * @param enty
	 * @return
	 */
	public synchronized boolean addReportFailRetryEnty(ReportVo enty) {
		boolean result = false;
		if (reportQueue == null) {
			return result;
		}
		if (reportQueue.size() < maxQueueAddFailSize) {	// 정해진 수 이상의 경우만 저장하지 않도록 한다.
			reportQueue.add(enty);
			result = true;
		}
		return result;
	}
	
	/**
	 * report queue size 리턴
	 * @return
	 * @throws IOException
	 */
	public  int getReportQueueSize() throws IOException, BizException {
		int reportQueueSize = 0;
		if (reportQueue == null) {
			makeQueue();
		}
		if (reportQueue != null) {
			reportQueueSize = reportQueue.size();
		}
		return reportQueueSize;
	}
	
	/**
	 * Queue size 가 0 보다 크면 파일을 만든다.
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public synchronized void makeQueueFile() throws IOException, BizException {
		FileOutputStream fos = null;
		ObjectOutputStream objectOutputStream = null;
		File reportQueueFile;
		try {
			// An empty queue writes nothing and leaves any existing file in place.
			if(!(reportQueue != null && getReportQueueSize() > 0)) {
				return;
			}
			reportQueueFile = new File(reportQueueFileName);
			if (reportQueueFile.exists() && reportQueueFile.isFile()) {
				reportQueueFile.delete();
			}
			fos = new FileOutputStream(reportQueueFileName);
			objectOutputStream = new ObjectOutputStream(fos);
			// The list itself is written, and readQueueFile casts it back to List<ReportVo>, so
			// changing ReportVo's serialized form can make old files unreadable. The queue is not
			// cleared afterwards.
			objectOutputStream.writeObject(reportQueue);
			objectOutputStream.flush();
		} catch (FileNotFoundException e) {
			throw new FileNotFoundException("Failed To MakeQueueFile. [" + e.getMessage() + "]");
		} catch (IOException e) {
			throw new IOException("Failed To MakeQueueFile. [" + e.getMessage() + "]");
		} finally {
			if (objectOutputStream != null) objectOutputStream.close();
			if (fos != null) fos.close();
			
		}
	}

	/**
	 * Queue 가 비어 있으면 파일을 읽어 이전 이력을 가지고
	 * 구동되게 하기위함. 읽은 파일은 삭제한다.
	 * @throws BizException
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public synchronized void readQueueFile() throws BizException, IOException {
		FileInputStream fis = null;
		ObjectInputStream objectInputStream = null;
		File reportQueueFile = null;
		try {
			// Entries already in memory are never replaced by the file, and on this return the
			// file is kept.
			if(reportQueue != null && getReportQueueSize() > 0) {
				return;
			}
			reportQueueFile = new File(reportQueueFileName);
			if (reportQueueFile.exists() && reportQueueFile.isFile()) {
				fis = new FileInputStream(reportQueueFileName);
				objectInputStream = new ObjectInputStream(fis);
				
				reportQueue = Collections.synchronizedList((List<ReportVo>)objectInputStream.readObject());
				
			}
		} catch (FileNotFoundException e) {
			// Every read failure is raised as BizException.
			throw new BizException("Failed To ReadQueueFile. [" + e.getMessage() + "]");
		} catch (IOException e) {
			throw new BizException("Failed To ReadQueueFile. [" + e.getMessage() + "]");
		} catch (ClassNotFoundException e) {
			throw new BizException("Failed To ReadQueueFile. [" + e.getMessage() + "]");
		} finally {
			if (objectInputStream != null) objectInputStream.close();
			if (fis != null) fis.close();
			// Once looked up, the file is deleted even when reading it failed.
			if (reportQueueFile != null) reportQueueFile.delete();
		}
	}


	public int getMaxQueueSize() {
		return this.maxQueueSize;
	}
	
}
