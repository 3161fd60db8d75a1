package unnamed;

public final class CommandDispatcher implements Runnable{
	/**
	 * 待播放的音效编号，-1表示无
	 */
	public int sfxId=-1;  
	/**
	 * 声音类
	 */
	public AudioControl player; 

	/**
	 * 是否跳出循环
	 */
	public boolean isBreak=false;

	
	/**
	 * 声音指令存放
	 * @param player
	 */
	public CommandDispatcher(AudioControl player){
		this.player=player;
		
	}
	
	/**
	 * 分离的线程
	 * 播放声音
	 */
	public final void run(){
		for (;;){
			try{
				if (isBreak) break;
				
				synchronized(player){
					// A sound in sfxId plays only after a notify on player, then sfxId resets to -1;
					// isBreak is checked only after a wake-up.
					player.wait();
					if (sfxId!=-1){
					player.playSfx(sfxId);
					sfxId=-1;
					}
				 }
			}catch (Exception e){e.printStackTrace(); }
		}
	}
}
