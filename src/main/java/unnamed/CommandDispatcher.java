package unnamed;

public final class CommandDispatcher implements Runnable{
	/**
	 * 待播放的音效编号，-1表示无
	 */
	public int dir=-1;  
	/**
	 * 声音类
	 */
	public AudioControl mC; 

	/**
	 * 是否跳出循环
	 */
	public boolean isBreak=false;

	
	/**
	 * 声音指令存放
	 * @param tic
	 */
	public CommandDispatcher(AudioControl tic){
		mC=tic;
		
	}
	
	/**
	 * 分离的线程
	 * 播放声音
	 */
	public final void run(){
		for (;;){
			try{
				if (isBreak) break;
				
				synchronized(mC){
					// A sound in dir plays only after a notify on mC, then dir resets to -1;
					// isBreak is checked only after a wake-up.
					mC.wait();
					if (dir!=-1){
					mC.playSfx(dir);
					dir=-1;
					}
				 }
			}catch (Exception e){e.printStackTrace(); }
		}
	}
}
