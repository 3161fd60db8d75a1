/*
 * Draws the splash, main menu, settings and help screens into the off-screen image bufDC and
 * copies it to the display in one call, with state choosing the screen (0 splash, 1 menu, 2
 * settings, 3 help). The constructor reads the screen size, and load must run before the first
 * paint, because paint draws into grafBuffer and the images that load creates. run does not loop:
 * each call looks at state, may switch state or move miceSprite, and asks for a repaint.
 * keyPressed changes state, select, seite, setting and the sound levels, and sets updataScreen so
 * the next run redraws the help or settings screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lormefen.Main;

public final class MenuCanvas extends Canvas  implements Scene,Runnable{
	public Main midlet;
	public int screenWidth;
	public int screenHeight;
	//开场界面--0 主菜单--1 设置界面--2 游戏说明界面--3
	public int state=0;
	public Image bgTile;
	public Image co;
	public Image ch;
	public Image aro;
	public Image intro;
	public Image iaro;
	/**
	 * Off-screen image the size of the screen; grafBuffer draws into its Graphics and paint copies
	 * it to the real display.
	 */
	public Image bufDC;
	public Image menu;
	public ClippedGraphics grafBuffer;
	public PlayerSprite miceSprite;
	/**菜单选项*/
	public String[] items={"开始游戏","继   续", "设    置", "游戏记录", "游戏说明","退    出"};
	public String[] introStr={"一、游戏介绍","游戏在多层的橱柜背景中开始，玩家每关的目标是收集所有的黄色奶酪，每个一分，碰出的奶酪不计分。完成目标后进入下一关。","二、操作方法","游戏注意不要碰到掉落的茶杯和每层来回的绿色小球，没血后该关卡失败，游戏结束。但是玩家可以吃掉落的糖果加血。如果能在满血状态下吃到糖果，增加十分。","玩家只能控制其中一只老鼠，另一只老鼠会跟随玩家移动。任意一只老鼠碰到奶酪时，会将奶酪碰落，直至落出画面。所以只有当两只老鼠在不同层时，才能由上面的老鼠碰落奶酪，由下面的老鼠收集。","当两只老鼠在同一垂直位置时，能将两只老鼠都移至上层，而向下的按键会让两只老鼠先后跳至下一层。","三、按键说明","上、下、左、右（或2、8、4、6）按键－－控制行动，确定（或5）键－－选择。","四、所有权利保留"};
	/**
	 * Set by keyPressed and on opening help or settings; run clears it after one repaint in states
	 * 2 and 3.
	 */
	public boolean updataScreen=true;
	public int select=0;//菜单选项
	/**
	 * Offset from 0 to 3 that pushes the selection arrows outward; it advances once for each paint
	 * of the selected item.
	 */
	public int arrowPhase=0;
	/**
	 * Help page index; keyPressed may push it out of range and drawHelp clamps it back and writes
	 * it here.
	 */
	public int seite=0;
	public int textcolo=0xffffff;
	public Font font;
	/**
	 * Selected settings row: 0 is music, 1 is sound effects.
	 */
	public int setting=0;
	//声音效果
	public int effectLevel=5;
	public int musicLevel=5;
	//初始化完成的步骤
	public int loadProgress=0;
	public final int getProgress() { return loadProgress; }
	
	/**
	 * 加载资源，loadProgress记录加载进度
	 * @param i
	 */
	public final void load(int i){
		// loadProgress runs from 22 to 100 and is read through getProgress. The constructor must
		// already have set screenWidth and screenHeight.
		loadProgress=i;

		font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		loadProgress=22;
		bufDC = Image.createImage(screenWidth, screenHeight); 
		loadProgress=28;
		grafBuffer = new ClippedGraphics(screenWidth, screenHeight,bufDC.getGraphics());
		loadProgress=30;
		grafBuffer.setOffset(0, 0);
		loadProgress=35;
		bgTile=ImageCache.getImage("b");
		loadProgress=40;
		co=ImageCache.getImage("co");
		loadProgress=50;
		ch=ImageCache.getImage("ch");
		loadProgress=60;
		aro=ImageCache.getImage("aro");
		loadProgress=70;
		intro=ImageCache.getImage("intro");
		loadProgress=80;
		iaro=ImageCache.getImage("iaro");
		loadProgress=90;
		menu=ImageCache.getImage("menu");
		loadProgress=95;
		miceSprite=new PlayerSprite("covermice",null,null);
		loadProgress=100;
		// The sprite starts 10 px left of the screen at three fifths of the height; the division
		// runs first, so a height of 320 gives 320/5*3 = 192.
		miceSprite.setPosition(-10,screenHeight/5*3);
		miceSprite.setDirection(2);
		miceSprite.setStep(6,0);
		// Volumes are stored as level*10, so a volume of 50 reads back as level 5.
		effectLevel=ImageCache.getSoundManager().getSfxVolume()/10;
		musicLevel=ImageCache.getSoundManager().getMusicVolume()/10;
		
		ImageCache.getSoundManager().playMusic(0);
	}
	
	/**
	 * 构造函数
	 * @param m
	 * @param i
	 */
	public MenuCanvas(Main m,int i) {
		// Full-screen mode is set before getWidth and getHeight so the size read covers the whole
		// display.
		this.setFullScreenMode(true);
		midlet=m;
		screenWidth=getWidth();
		screenHeight=getHeight();
		state=i;

	}

	/**
	 * 绘制屏幕景物
	 */
	public final void paint(Graphics laGC) {
		// Only the splash screen clears the buffer to black first; the other screens rely on the
		// background tiles to cover it.
		if (state==0) {
			grafBuffer.setColor(0x0);
			grafBuffer.fillRect(0,0, screenWidth, screenHeight);
			drawBackground(grafBuffer);
			drawTitle(grafBuffer);
			drawTrack(grafBuffer);
			miceSprite.draw(grafBuffer);
		}
		else if(state==1){
			grafBuffer.setColor(0x0);
			drawBackground(grafBuffer);

			miceSprite.draw(grafBuffer);
			grafBuffer.setClip(0,0,screenWidth,screenHeight);
			drawMenu(grafBuffer); 
		} else if(state==3){
			drawBackground(grafBuffer);
			drawFrame(grafBuffer);
			drawHelp(grafBuffer); 
		} else if(state==2){
			drawBackground(grafBuffer);
			drawSettings(grafBuffer); 
		} 
		
		// Anchor 20 is Graphics.TOP|Graphics.LEFT, so the buffer is copied with its top-left
		// corner at 0,0.
		laGC.drawImage(bufDC,0,0,20);
	}

		private void drawSettings(ClippedGraphics g){
			g.setClip(0,0,screenWidth,screenHeight);
			String str03="<<  关  >>";
			// When the sound player is not ready, both rows show 无效 and LEFT and RIGHT do nothing
			// in keyPressed.
			if(!ImageCache.getSoundManager().playerReady)
				str03="无效";
			else if(musicLevel>0)
				str03="<<  "+musicLevel+"  >>";
			String str0="音乐："+str03;
			String eftStr="<<  关  >>";
			if (!ImageCache.getSoundManager().playerReady)
				eftStr="无效";
			else if(effectLevel>0)
				eftStr="<<  "+effectLevel+"  >>";
			
			String str1="音效："+eftStr;
			// Each row is centred horizontally; the music row sits at mid-height and the effects
			// row one font height plus 10 px below it.
			int cy=screenHeight/2;
			int x=screenWidth/2-font.stringWidth(str0)/2;
			if (setting==0) g.setColor(0xff6633);
			else g.setColor(0xffffff);
			g.setFont(font);
			g.drawString(str0,x,cy,20);
			int y=screenHeight/2+font.getHeight();
			cy=y+10;
			x=screenWidth/2-font.stringWidth(str1)/2;
			if(setting==1)
				g.setColor(0xff6633);
			else g.setColor(0xffffff);
			g.drawString(str1,x,cy,20);
			g.setColor(0xffffff);
			g.drawString("返回",screenWidth-font.stringWidth("返回")-22,screenHeight-font.getHeight()-10,20);
		}
		
		public String[] aboutStr;
		private void drawHelp(ClippedGraphics g){
			g.setClip(0,0,screenWidth,screenHeight);
			// This text box matches the inside of drawFrame: 28 px side margins, the top at 48 and
			// a height of screenHeight-70. For example, a height of 320 and a 16 px font give
			// 250/16 = 15 lines per page.
			int left=28;
			int width=screenWidth-56;
			int top=48;
			int height=screenHeight-26-44;
			int lineHeight=font.getHeight();
			int linePerPage=height/lineHeight;
			try{ 
				// Wrapped text is built on first display and kept until release clears it.
				if(aboutStr==null)
					aboutStr=wrapText(width);
				
				// Ceiling division: 40 wrapped lines at 15 per page give 3 pages.
				int pages=(aboutStr.length+linePerPage-1)/linePerPage;
				if(seite<0)
					seite=0;
				if (seite>=pages)
					seite=pages-1;
				
				// The page is a slice of aboutStr, shortened on the last page; for example, page 2
				// of 40 lines covers indexes 30 to 39.
				int start=seite*linePerPage;
				int end=start+linePerPage;
				 
				if (end>aboutStr.length ){end=aboutStr.length;}
				String[] currentPage=new String[end-start];
				for (int i=start;i<end;i++){
					currentPage[i-start]=aboutStr[i];}
			
				drawLines(g,currentPage,left,top,lineHeight);
				// The down arrow appears only while later pages remain.
				if (seite<pages-1)
					g.drawImage(iaro,screenWidth/2-iaro.getWidth()/2,screenHeight-11,20);
				
				g.setColor(0xffff00);
				g.drawString("返回",screenWidth-font.stringWidth("返回")-22,screenHeight-font.getHeight()-10,20);
			} catch(Exception localException){
				localException.printStackTrace();
			} }

		private void drawLines(ClippedGraphics g,String[] currentPage,int i,int j,int lineHeight){
			int cy=j;
			int cx=i;
			g.setFont(font);
			g.setColor(textcolo);
			for(int k=0;k<currentPage.length;k++){g.drawString(currentPage[k],cx,cy+k*lineHeight,20);}
		}
		
		/**
		 * Each paragraph is cut into lines with a fixed number of characters, based on the width
		 * of its first character, and every paragraph starts on a new line. For example, a width
		 * of 184 with 12 px characters gives 15 characters per line, so a 50-character paragraph
		 * becomes lines of 15, 15, 15 and 5. A paragraph must not be empty, because of charAt(0).
		 */
		private String[] wrapText(int width){
			String[] resultStr=new String[0];
			for (int i=0;i<introStr.length;i++){
				String str=introStr[i];
				int charWidth=width/font.charWidth(str.charAt(0));
				int linesNeeded=(str.length()+charWidth-1)/charWidth; 
				String [] lines=new String[linesNeeded];
				for (int j=0;j<linesNeeded;j++){
					int start=j*charWidth;
					int end=start+charWidth;
					if (end>str.length())
					{end=str.length();}
					lines[j]=str.substring(start,end);
				} 
				
				String[] temp=new String[resultStr.length+lines.length];
				System.arraycopy(resultStr,0,temp,0,resultStr.length);
				System.arraycopy(lines,0,temp,resultStr.length,lines.length);
				resultStr=temp;
			}
			return resultStr;
		}

		/**
		 * 说明界面的边框
		 */
		private void drawFrame(ClippedGraphics g){
			// Builds the frame from the intro image in slices. Each corner cell is 28x22 and takes
			// intro's left strip (source x 0) or right strip (source x 40); edge cells are 12 px
			// wide from source x 28. The top, middle and bottom rows come from source y 0, 22 and
			// 44. With a 240 px width, cColumns is 2+(184+11)/12 = 18, so the inner cells run from
			// x 28 to 208 and the right corner sits at 212.
			int width=screenWidth-56;
			int height=screenHeight-26-44;
			int cWidth=12;
			int cHeight=22;
			int cColumns=2+(width+cWidth-1)/cWidth;
			int cRows=2+(height+cHeight-1)/cHeight;
			int x=0;
			int y=0;
			for (int   row=0;row<cRows;row++)
				for (int    col=0;col<cColumns;col++){
					if(row==0){ y=26;
						if(col==0){ x=0;g.setClip(x,y,28,22); g.drawImage(intro,x,y,20);}
						else if(col==cColumns-1){ x=screenWidth-28;
						g.setClip(x,y,28,22); g.drawImage(intro,x-40,y,20);}
						else {x=28+12*(col-1);g.setClip(x,y,12,22);g.drawImage(intro,x-28,y,20);    } }
					else if (row==cRows-1){ y=screenHeight-22;
					if (col==0) {x=0;g.setClip(x,y,28,22);g.drawImage(intro,x,y-44,20);  } 
					else if   (col==cColumns-1) {
						x=screenWidth-28;g.setClip(x,y,28,22);
						g.drawImage(intro,x-40,y-44,20);
					} else {
						x=28+12*(col-1);g.setClip(x,y,12,22);
						g.drawImage(intro,x-28,y-44,20); } }
					else {
						// Middle rows start at 26+22*row, so row 1 begins at y 48, where drawHelp
						// starts its text.
						y=26+22*row;
						if(col==0){x=0;g.setClip(x,y,28,22); g.drawImage(intro,x,y-22,20); }
						else if (col==cColumns-1) {
							x=screenWidth-28;g.setClip(x,y,28,22); 
							g.drawImage(intro,x-40,y-22,20); 
						} else {
							x=28+12*(col-1);g.setClip(x,y,12,22);g.drawImage(intro,x-28,y-22,20);  } }  } 
			int  imageWidth=co.getWidth();
			int  imageHeight=co.getHeight();
			int  iconX=screenWidth/2-imageWidth/2;
			// The title image co is drawn centred along the top edge, over the frame.
			g.setClip(iconX,0,imageWidth,imageHeight);
			g.drawImage(co,iconX,0,20); 
		}

	/**
	 * 跑道
	 */
	private void drawTrack(ClippedGraphics trackGC){
			// Track tiles from ch are laid every 12 px across the screen width, rounded down to a
			// multiple of 12, 17 px below the sprite. Only x values at or beyond posX+27 get a
			// tile, so with posX 30 the tiles start at x 60.
			int screenTiles=screenWidth/12;
			
			int laY=miceSprite.posY+17;
			int lastx=miceSprite.posX;
			int image=12*screenTiles;
			for(int lai=0;lai<image;lai+=12)
				if(lai>=lastx+27){
					trackGC.drawImage(ch,lai,laY,20);
				}
		}

	/**
	 * 主菜单
	 */
	private void drawMenu(ClippedGraphics menuGC){
			// The spare height below the title is shared among the items and capped at 5 px; a
			// small negative spare is pushed to -5, while a larger negative one is kept. For
			// example, a height of 320, co 60 px tall and menu 60 px tall give startY 65 and
			// 255-180 = 75 spare, so 12 becomes 5.
			int imageWidth=co.getWidth();
			int imageHeight=co.getHeight();
			int iconX=screenWidth/2-imageWidth/2;
			int padding=0;
			int gap=5;
			menuGC.drawImage(co,iconX,0+5,20);
			int startY=0+imageHeight+gap;
			int menuHeight=screenHeight-padding-startY;
			int maxItemHeight=menu.getHeight()/2;
			int availableHeight=menuHeight-maxItemHeight*items.length;
			int spacing=availableHeight/items.length;
			if(spacing>5) spacing=5;
			if(spacing<0&&spacing>-5) spacing=-5;
			int menuX=screenWidth/2-menu.getWidth()/2;
			drawMenuItems(menuGC,items,menuX,startY,spacing);
	}

	/**
	 * 画选项
	 * @param g
	 * @param items
	 * @param x
	 * @param y
	 * @param gap
	 */
	private void drawMenuItems(ClippedGraphics g,String[] items,int x,int y,int gap){ 
	int cY=y;
		// A gap of exactly 5 also moves the whole list 5 px down.
		if (gap==5)cY+=5;  
		g.setColor(0xffffff); 
		g.setFont(font);
		Font localFont=font;
		int fontHeight=localFont.getHeight();
		// Holds the selected item's x, y, text x and text y.
		int[] selected=new int[4];

		for(int i=0;i<items.length; i++){
			int itemWidth=localFont.stringWidth(items[i]);
			int textX=x+(menu.getWidth()/2-itemWidth/2);
			// menu holds two item images stacked vertically, so a quarter of its height is half an
			// item's height, which centres the text vertically.
			int textY=cY+(menu.getHeight()/4-fontHeight/2);

			if (select==i){ 
				arrowPhase+=1; 
				arrowPhase%=4; 

				int left0=x-2-10-arrowPhase;
				int right=x+menu.getWidth()+2+arrowPhase;
				int arrowY=cY-2;
				// The left clip shows the left 10 px of aro. The right arrow is drawn 10 px back
				// so its right half shows. arrowPhase cycles 0..3 on each paint, stepping the arrows
				// outward.
				g.setClip(left0,arrowY,10,13);
				g.drawImage(aro,left0,arrowY,20);
				g.setClip(right,arrowY,10,13);
				g.drawImage(aro,right-10,arrowY,20);
				selected[0]=x;
				selected[1]=cY;
				selected[2]=textX;
				selected[3]=textY; 
			} else {
				// Unselected items use the upper half of menu, clipped to one item's height.
				g.setClip(x,cY,menu.getWidth(),menu.getHeight()/2);
				g.drawImage(menu,x,cY,20);
				g.drawString(items[i],textX,textY,20); }
			cY+=menu.getHeight()/2+gap; }

		// selected keeps the selected item's place so it is drawn after the loop from the lower
		// half of menu. select must be a valid index, or it is drawn at 0,0.
		g.setClip(selected[0],selected[1],menu.getWidth(),menu.getHeight()/2);
		// The selected item shows the lower half of menu, shifted up by half the image's height.
		g.drawImage(menu,selected[0],selected[1]-menu.getHeight()/2,20);
		g.drawString(items[select],selected[2],selected[3],20); }

	/**
	 * 标题图像
	 */
	private void drawTitle(ClippedGraphics titleGC){
			int  imageWidth=co.getWidth();
			int  imageHeight=co.getHeight();
			int  iconX=screenWidth/2-imageWidth/2;
			// The splash title is centred on a point one third of the way down the screen.
			int  iconY=screenHeight/3-imageHeight/2;
			titleGC.drawImage(co,iconX,iconY,20);
		}

	/**
	 * 背景
	 * @param bg
	 */
	private void drawBackground(ClippedGraphics bg){
			// bgTile holds three 32x29 tiles side by side: x 0 for the top row, 64 for the bottom
			// row and 32 for the rows between. The counts round up, so a 240x320 screen gets 8
			// columns and 12 rows.
			int  tWidth=32;
			int   tHeight=29;
			int   cTile=(screenWidth+tWidth-1)/tWidth;
			int   rTile=(screenHeight+tHeight-1)/tHeight;
			for(int row=0;row<rTile;row++)
				for(int col=0;col<cTile;col++){
					int  column=col*tWidth;
					int   row0=row*tHeight;
					bg.setClip(column,row0,tWidth,tHeight);
					if(row==0) bg.drawImage(bgTile,column,row0,20);
					else if(row==rTile-1) bg.drawImage(bgTile,column-64,row0,20);
					else bg.drawImage(bgTile,column-32,row0,20);
					bg.setClip(0,0,screenWidth,screenHeight); 
				} 
		}

	public final void run()
	{
		try
		{
			if(state==0){
				// Once the sprite is more than 27 px past the right edge, the splash ends and the
				// menu starts from the next call, without a repaint in this one.
				if(miceSprite.posX>screenWidth+27){  
					state+=1;
					return;
				}
				
				repaint();
			}else if(state==1){
				
				if(miceSprite.posX>screenWidth+27){
					// The row comes from the clock: millis mod the height, halved, plus a quarter
					// height, which keeps it between h/4 and 3h/4. For example, with h = 320 and a
					// remainder of 200, the row is 100+80 = 180.
					int y=Math.abs((int)(System.currentTimeMillis()%screenHeight)/2+screenHeight/4);
					miceSprite.posY=y;
					miceSprite.setDirection(8);
					
					miceSprite.setDirection(8);
				} 
				// More than 30 px past the left edge, the sprite gets a new row and direction 2,
				// the same as in load.
				if(miceSprite.posX<-30)
				{
					int y=Math.abs((int)(System.currentTimeMillis()%screenHeight)/2+screenHeight/4);
					miceSprite.posY=y;
					miceSprite.setDirection(2);
					
					miceSprite.setDirection(2);
					repaint();
					return;
				}
				repaint();
			}else if(state==3)
			{
				// Help and settings repaint only after opening them or a key press has set updataScreen.
				if (updataScreen)
				{
					repaint();
					updataScreen=false;
				}
			}else if(state==2)
			{
				if(updataScreen)
				{
					repaint();
					updataScreen=false;
				}
			}
		}
		catch(Exception lae)
		{
			lae.printStackTrace();
		}
	}
	
	public final void pause() {}
	
	/**
	 * 释放资源
	 */
	public final void release(){
	
		// Pending paints run first so that paint never sees the images after they are set to null.
		serviceRepaints();
		bufDC=null;
		bgTile=null;
		co=null;
		ch=null;
		aro=null;
		intro=null;
		iaro=null;
		miceSprite=null;
		items=null;
		introStr=null;
		aboutStr=null;
		ImageCache.releaseImage("aro");
		ImageCache.releaseImage("iaro");
		ImageCache.releaseImage("intro");
		ImageCache.releaseImage("co");
		ImageCache.getSoundManager().stopMusic();
	}

	/**
	 * 按钮事件
	 * @param keyCode
	 */
	public final void keyPressed(int keyCode) {
		int  action=getGameAction(keyCode);
			if(state==1){
				// Any of these keys, or the soft keys -6/-7, opens the highlighted item.
				if(keyCode==KEY_STAR||keyCode==KEY_POUND||keyCode==-6||keyCode==-7||action==GAME_A||action==GAME_B||action==GAME_C||action==GAME_D||action==FIRE){ 
					// Cases 0 and 1 both open the game scene, with argument 0 or 1; cases 2 and 4
					// switch screens inside this canvas.
					switch(select){
					case 0:
						midlet.openScene(Scene.SCENE_GAME, 0);
						break;
					case 1:
						midlet.openScene(Scene.SCENE_GAME, 1);
						break;
					case 2:
						state=2;
						updataScreen=true;
						break;
					case 3:
						midlet.openScene(Scene.SCENE_HIGHSCORE, 0);
						break;
					case 4:
						state=3;
						updataScreen=true;
						break;
					case 5:
						midlet.openScene(Scene.SCENE_END, 0);
						break;

					}

				} 
				// DOWN and UP move the selection, wrapping at both ends.
				if(action==DOWN){
					select++;
					if(select>=items.length)
						select=0;
				}

				if(action==UP){
					select--;
					if(select<0){
						select=items.length-1;
					}

				} 
			}else if(state==3){
				// UP and DOWN change seite without bounds checks; drawHelp clamps it on the next
				// paint.
				updataScreen=true;
				if(action==DOWN){
					seite++;
				}

				else if(action==UP){
					seite--;
				}

				else if(action==FIRE||action==GAME_A||keyCode==-6||keyCode==-7||keyCode==KEY_STAR||keyCode==KEY_POUND){
					state=1; }

			}else if(state==2){
				updataScreen=true;

				// There are two rows, so the cursor wraps between 0 and 1. LEFT lowers the level
				// and RIGHT raises it.
				if(action==DOWN){
					setting++;
					if(setting>1)setting=0;
				}
				else if(action==UP){
					setting--;
					if(setting<0) setting=1; }
				else if(action==LEFT){

					// updataScreen is already set here, so the screen is redrawn even when the
					// level change is skipped.
					if(!ImageCache.getSoundManager().playerReady)return;

					// Music and effects exclude each other. A nonzero music level sets effects to
					// 0 and turns them off, and the reverse holds for effects. The volume is
					// level*10, so lowering music from 5 gives 4, a volume of 40 and effects off.
					if(setting==0){
						musicLevel-=1;
						if(musicLevel<0)musicLevel=0;

						if(musicLevel>10)musicLevel=10;
						if(musicLevel==0){

							ImageCache.getSoundManager().setBgmEnabled(false);
							ImageCache.getSoundManager().setMusicVolume(0);
						}else{
							effectLevel=0;
							ImageCache.getSoundManager().setSoundEffectEnabled(false);
							ImageCache.getSoundManager().setSfxVolume(0);

							ImageCache.getSoundManager().setBgmEnabled(true);
							ImageCache.getSoundManager().setMusicVolume(musicLevel*10);
						}

					}else{
						effectLevel-=1;

						if(effectLevel<0)effectLevel=0;
						if(effectLevel>10)effectLevel=10;
						if(effectLevel==0){
							ImageCache.getSoundManager().setSoundEffectEnabled(false);
							ImageCache.getSoundManager().setSfxVolume(0);
						}else{
							musicLevel=0;
							ImageCache.getSoundManager().setBgmEnabled(false);
							ImageCache.getSoundManager().setMusicVolume(0);
							ImageCache.getSoundManager().setSoundEffectEnabled(true);
							ImageCache.getSoundManager().setSfxVolume(effectLevel*10);
						}
					}

				}else if(action==RIGHT){
					if(!ImageCache.getSoundManager().playerReady)return;

					// RIGHT mirrors LEFT and stops at 10, so the highest volume set is 100.
					if(setting==0){
						musicLevel+=1;

						if(musicLevel<0)musicLevel=0;
						if(musicLevel>10)musicLevel=10;
						if(musicLevel==0){

							ImageCache.getSoundManager().setBgmEnabled(false);
							ImageCache.getSoundManager().setMusicVolume(0);
						}else{
							effectLevel=0;

							ImageCache.getSoundManager().setSoundEffectEnabled(false);
							ImageCache.getSoundManager().setSfxVolume(0);

							ImageCache.getSoundManager().setBgmEnabled(true);
							ImageCache.getSoundManager().setMusicVolume(musicLevel*10);
						}

					}
					else {
						effectLevel+=1;

						if(effectLevel<0)effectLevel=0;
						if(effectLevel>10)effectLevel=10;
						if(effectLevel==0){
							ImageCache.getSoundManager().setSoundEffectEnabled(false);
							ImageCache.getSoundManager().setSfxVolume(0);
						}else{
							musicLevel=0;

							ImageCache.getSoundManager().setBgmEnabled(false);
							ImageCache.getSoundManager().setMusicVolume(0);

							ImageCache.getSoundManager().setSoundEffectEnabled(true);
							ImageCache.getSoundManager().setSfxVolume(effectLevel*10);
						}
					}

				}else if(action==FIRE||action==GAME_A||keyCode==-6||keyCode==-7||keyCode==KEY_STAR||keyCode==KEY_POUND){

					// After saveSettings, leaving the settings screen restarts or stops the music
					// according to bgmEnabled.
					SoundManager.saveSettings();
					
					if(ImageCache.getSoundManager().bgmEnabled) {
						ImageCache.getSoundManager().playMusic(0);
					} else {
						ImageCache.getSoundManager().stopMusic();
					}
					
					// Any confirm key also returns to the main menu after saving.
					state=1;
				}

			} }
}
