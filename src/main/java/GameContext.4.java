import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameContext extends FullCanvas implements Runnable{
   String message;
   long timestamp;
   int frame;
   int screenWidth;
   int screenHeight;
   ScriptRunner game2;
    int cursor2;
    int count;
    Image  bg;

    int downPressed;
    int itemCount;
   
    int snap_flag;
    int tick;
    int phase;
    protected boolean repaint;
    Font font;
    int fontHeight;

 public void drawGemCount(Graphics g,int cx,int cy){
        Tuning font[] = this.game2.anims;
        int groupIndex[] = this.game2.groupIndex;
        int fontArray1[] = this.game2.infoPanel.heads;
        Encoder panel = this.game2.infoPanel;
        Tuning gemIcon = font[groupIndex[fontArray1[49]]];
        
        int i=drawNumberWithIcon(g,gemIcon,cx,cy,this.game2.getLeaderAmount(),1);
        
        Tuning gemIcon2= font[groupIndex[fontArray1[72]]];
        // The second count sits left of the first: its returned width plus a fontHeight gap. The
        // unit named "宝石" must exist, or .first throws NullPointerException.
        drawNumberWithIcon(g,gemIcon2,cx-i-this.fontHeight,cy,this.game2.getItemCount(this.game2.findUnitByName("宝石").first),1);

 }
 public void drawAnimatedIcon(Graphics g,int cx,int cy){
        Tuning font[] = this.game2.anims;
        int groupIndex[] = this.game2.groupIndex;
        int fontArray1[] = this.game2.infoPanel.heads;
        Encoder panel = this.game2.infoPanel;
        Tuning fontClass = font[groupIndex[fontArray1[73]]];
        int i=fontClass.step;
        drawFrame(g, fontClass, this.tick % i + 1, cx, cy);

 }
 public void drawItemPanel(Graphics g){
    // Panel width grows by half of any width beyond 176, e.g. 240 wide gives 170+32 = 202.
    int w=170+Math.max(0,(this.screenWidth-176)>>1);
    int i=w>>1;
    i=i-2;
    int slotW=this.screenWidth>>2;
    // These menu states slide the panel in by a quarter screen width per frame until it reaches
    // the centred x. Overshoot snaps back to the centre.
    if(this.game2.menuState==5||this.game2.menuState==10||this.game2.menuState==13||this.game2.menuState==23 ||this.game2.menuState==25)
    {

        int i1=this.screenWidth-w>>1;
      
       if (this.game2.snapHp5 < i1) 
       {
         this.game2.snapHp5 += Math.max(1,slotW);
       } 
       else
      if (this.game2.snapHp5 > i1) 
       {
        this.game2.snapHp5 = i1;
       }
       
    }
    else 
    {
      // In every other state the panel slides left. Once fully off screen, nothing is drawn.
      if (this.game2.snapHp5 <= -w) 
         {
            return;
         }
        this.game2.snapHp5 -= Math.max(1,slotW);
    }
    int[] activeIds=this.game2.listActiveIds(this.game2.rowCursor);
    // Shift binds looser than minus, so this is 4 + ((screenHeight-208)>>6): 208 gives 4 rows, 272
    // gives 5, and 176 gives 3 because the arithmetic shift rounds -32/64 down to -1.
    int slotRows=4+(this.screenHeight-208>>6);//表示行数
    // Extra height beyond 208 minus an eighth of it, e.g. 272 high gives 64-8 = 56. This is 0 on
    // screens 208 high or less.
    int panelTopOffset=Math.max(0,(this.screenHeight-208)-((this.screenHeight-208)>>3));
    int slotHeight=6;
    slotHeight=slotHeight+this.fontHeight;
    Tuning font[] = this.game2.anims;
    int groupIndex[] = this.game2.groupIndex;
    int fontArray1[] = this.game2.infoPanel.heads;
    Encoder panel = this.game2.infoPanel;
    Tuning cornerFrame = font[groupIndex[fontArray1[8]]];//角
    if (cornerFrame == null) 
      {
            return;
      }
    font = this.game2.anims;
    groupIndex = this.game2.groupIndex;
    fontArray1 = this.game2.infoPanel.heads;
    panel = this.game2.infoPanel;
    Tuning scrollUp = font[groupIndex[fontArray1[45]]];//上翻
    font = this.game2.anims;
    groupIndex = this.game2.groupIndex;
    fontArray1 = this.game2.infoPanel.heads;
    panel = this.game2.infoPanel;
    Tuning scrollDown = font[groupIndex[fontArray1[46]]];//下翻
    if (scrollUp == null || scrollDown == null) {
            return;
    }
    // slotHeight is fontHeight+6, so text sits 3 px below the row top.
    int centerOffset=slotHeight-this.fontHeight>>1;
    int panelHeight=28+slotHeight*(1+slotRows)+1+slotRows+scrollDown.defaultSpeed;
    int Hgap=panelHeight+panelTopOffset;
    int panelX=this.game2.snapHp5;
    // Vertically centred, but never above y 30.
    int panelY=Math.max(30,this.screenHeight-Hgap>>1);
    drawSlotBoxPlain(g,panelX,panelY,i,28);
    int slot=25;
    int slot2=27;
    int slot3=26;
    int slot4=28;
    // The tab at rowCursor swaps in an alternate head index; the other three keep their defaults.
    switch(this.game2.rowCursor)
    {
    
     case 0:
    slot=8;

    break;
    case 1:
    slot2=18;

    break;
    case 2:
    slot3=24;

    break;
    case 3:
    slot4=23;

    break;
    default:
    break;
}
    Tuning[] slotFrames={
    this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[slot]]],
    this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[slot2]]],
    this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[slot3]]],
    this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[slot4]]],
    };
    int j=panelX;
     int frameTop=panelY+28+1;
     int tempK1=slotFrames[0].maxSpeed;
     // Frames are 1-based, so idleTicks % step + 1 runs from 1 to step. A step of 0 throws
     // ArithmeticException.
     drawFrame(g,slotFrames[0],this.game2.idleTicks%slotFrames[0].step+1,j,frameTop);
    j+=tempK1;
  
    tempK1=slotFrames[1].maxSpeed;
    drawFrame(g,slotFrames[1],this.game2.idleTicks%slotFrames[1].step+1,j,frameTop);
    j+=tempK1;

    tempK1=slotFrames[2].maxSpeed;
    drawFrame(g,slotFrames[2],this.game2.idleTicks%slotFrames[2].step+1,j,frameTop);
    j+=tempK1;

    tempK1=slotFrames[3].maxSpeed;
    drawFrame(g,slotFrames[3],this.game2.idleTicks%slotFrames[3].step+1,j,frameTop);

    // Moves panelY below the header strip and the tab row. Tab 3's height stands for the whole
    // row.
    panelY+=28+slotFrames[3].defaultSpeed+2;
       
    int listBottom=panelY+slotRows*(1+slotHeight);

    // Item details are drawn only when at least 100 px remain beyond the panel height.
    if(this.screenHeight-panelHeight>=100)//画物品详情
    {           
      // A cursor outside the id list yields no detail.
      Unit itemId=this.game2.colCursor<0 || this.game2.colCursor>=activeIds.length?null:this.game2.findUnitById(activeIds[this.game2.colCursor]);
      if(itemId!=null)
      {

        int h=(this.screenHeight-15)-listBottom;
        int usedH=drawItemPage(g,itemId.name,panelX,listBottom,w,h,1);
        listBottom+=usedH;
      } 
    } 

      drawGemCount(g,panelX+w-1,listBottom+1);

    // Scroll window that keeps the cursor near the middle row, e.g. colCursor 7 with 4 rows gives
    // firstRow 5.
    j=Math.max(0,this.game2.colCursor-(slotRows>>1));
    // If the window runs past the list end, pull it back so the last row shows the last item. With
    // fewer items than rows this goes negative, which the clamp below resets to 0. The down arrow
    // is drawn only when items remain below the window.
    if(j+slotRows>=activeIds.length)
    {
     j-=j+slotRows-activeIds.length;
    } 
    else
    {
      drawFrame(g,scrollDown,this.game2.idleTicks%scrollDown.step+1,panelX+w-scrollDown.maxSpeed,panelY+slotRows*slotHeight);
    }
    int firstRow=j;
    // The up arrow is drawn only when rows are hidden above the window.
    if(firstRow<=0)
    { 
        firstRow = 0;
    } 
    else
    {
        drawFrame(g,scrollUp,this.game2.idleTicks%scrollUp.step+1,panelX+w-scrollDown.maxSpeed,panelY-scrollUp.defaultSpeed);
    }
      //物品具体数据
    for(j=0;j<slotRows;j++)
    {
       Unit unit=null;
         // Rows past the end of the list show the "（无）" placeholder.
         if(j+firstRow<activeIds.length)
         {
          tempK1=activeIds[j+firstRow];
          unit=this.game2.findUnitById(tempK1);
         } 
      
         setClipActive(g,false);
         int rectX=panelX;
         int rectY=panelY+slotHeight*j;
         if(this.game2.colCursor==j+firstRow)
         {
            if(this.game2.menuState==5)
            {
               g.setColor(pulseColor());

            } 
            else
            {
                g.setColor(7369844);
            }

         } 
         else
         {
              g.setColor(4474952);
         }
            g.fillRect(rectX,rectY,w,slotHeight);
            g.setColor(1116937);
            g.drawRect(rectX,rectY,w-1,slotHeight-1);
            g.setColor(6316128);
            g.drawRect(rectX+2,rectY+2,w-5,slotHeight-5);
            if(this.game2.colCursor==j+firstRow)
          {
            g.setColor(16777215);
          } 
          else
          {
              g.setColor(10921638);
          }
        if(unit == null)
        {
            g.drawString("（无）",rectX+cornerFrame.maxSpeed+10,rectY+centerOffset,20);
        } 
        else
        {
             g.drawString(unit.second,rectX+cornerFrame.maxSpeed+10,rectY+centerOffset,20);

             drawNumberWithIcon(g,null,rectX+w-this.fontHeight,rectY+(slotHeight-getBarHeight()>>1),this.game2.getItemCount(unit.first),1);
               
            Tuning worldFrame2=this.game2.findNode(unit);
            if(worldFrame2!=null)
            {
              int a=worldFrame2.step;
              drawFrame(g,worldFrame2,this.game2.idleTicks%a+1,rectX+3,rectY+(slotHeight-worldFrame2.defaultSpeed>>1));
           }
      }
         

   }
       if(this.game2.menuState==10||this.game2.menuState==13)
       {    
        // State 10 always opens the choice box. State 13 opens it only when maxChoice is at least
        // 0.
        if(this.game2.menuState==10||this.game2.maxChoice >= 0) //动作选择菜单
        {
            int boxW = (this.fontHeight<<3);
            // One font line per choice, 2 px between lines and 8 px padding, e.g. fontHeight 12
            // with 3 choices gives 36+4+8 = 48.
            int boxH = (this.fontHeight*(this.game2.maxChoice+1)) + (this.game2.maxChoice << 1) + 8;
            int boxX = panelX+(w-boxW>>1);
         
            // Aligns the box with the cursor's visible row.
            int boxY = panelY+((slotHeight+1) * (this.game2.colCursor - firstRow) );
           
            setClipActive(g,false);
            g.setColor(7371920);
            g.fillRect(boxX,boxY,boxW,boxH);
            g.setColor(1314317);
            g.drawRect(boxX, boxY,boxW-1,boxH-1);
            g.setColor(9410475);
            g.drawRect(boxX + 1, boxY + 1,boxW-3, boxH-3);
            g.drawRect(boxX + 3, boxY + 3, boxW-7, boxH-7);

            for(j = 0; j <= this.game2.maxChoice; j++, boxY += this.fontHeight + 2)
            {
                  if(this.game2.choiceCursor == j)
                  {
                     // Only state 10 pulses its highlight. In state 13 the skill box below is the
                     // active one.
                     if(this.game2.menuState == 10) {
                        g.setColor(pulseColor());
                     } else {
                        g.setColor(11385557);
                     }

                     g.fillRect(boxX + 3,boxY +4,boxW-6,this.fontHeight + 1);
                  }
                  String choiceName = ScriptRunner.choiceNames[this.game2.choiceList[j]];
                  drawOutlinedText(g,choiceName,boxX + (boxW - this.game2.measureText(choiceName) >> 1),boxY+5, 1116937, 16777215);
            }
           
          }

       }
       if(this.game2.menuState == 13)
       {
            int skillBoxW = (this.fontHeight<<3);
            int skillBoxH = this.fontHeight*(this.game2.maxSkill+1) + (this.game2.maxSkill << 1) + 8;
            int skillBoxX = panelX+(w-skillBoxW>>1);
            int skillBoxY = panelY+(Hgap-skillBoxH>>1);

            setClipActive(g,false);
            g.setColor(7371920);
            g.fillRect(skillBoxX,skillBoxY,skillBoxW,skillBoxH);
            g.setColor(1314317);
            g.drawRect(skillBoxX, skillBoxY,skillBoxW-1,skillBoxH-1);
            g.setColor(9410475);
            g.drawRect(skillBoxX + 1, skillBoxY + 1,skillBoxW-3, skillBoxH-3);
            g.drawRect(skillBoxX + 3, skillBoxY + 3, skillBoxW-7, skillBoxH-7);
            String label = "";
            for(int row = 0; row <= this.game2.maxSkill; row++, skillBoxY += this.fontHeight + 2)
            {
                  int stateId = this.game2.getValueAt(row);            
                  GameState state = this.game2.findStateById(stateId);
                  // continue still runs the loop update, so an unknown state id leaves an empty
                  // row rather than closing the gap.
                  if(state == null) continue;
                  if(this.game2.skillCursor == row)
                  {
        		     g.setColor(this.pulseColor());           
                     g.fillRect(skillBoxX + 3,skillBoxY +4,skillBoxW-6,this.fontHeight + 1);
                  }
                   label =state.label ;
                  drawOutlinedText(g,label,skillBoxX + (skillBoxW - this.game2.measureText(label) >> 1),skillBoxY+5, 1116937, 16777215);

            }
       }
        if(this.game2.menuState == 23)
       {
            String msg = "等级不足";
            // Precedence makes y (screenHeight - 2*fontHeight)>>1. The box starts at a quarter of
            // the width and is half the width wide.
            drawTextBox(g,msg,this.screenWidth >> 2,this.screenHeight - this.fontHeight - this.fontHeight >> 1,this.screenWidth >> 1);
       }
         if(this.game2.menuState == 25)
       {
            String msg = "该职业无法装备";
            drawTextBox(g,msg,this.screenWidth >> 2,this.screenHeight - this.fontHeight - this.fontHeight >> 1,this.screenWidth >> 1);
       }

        // The title is drawn at panelX, so it slides together with the panel.
        drawCenteredIconLabel(g,panelX,5,w,"物品");

}
 public void drawArchiveMenu(Graphics g)
{
 
    int w=170;
    // Same width rule as the item panel: 170 plus half of any width beyond 176.
    int i=Math.max(0,this.screenWidth-176>>1);
    int slotH=(2*(this.fontHeight+2))+6;
    int slotCount=game2.defaultCount+1;
    int slotGap=2;
    int totalHgap=(slotH+slotGap)*slotCount;
    int panelW=w+i;
    int slotW=this.screenWidth>>2;
    // Only states 6, 12 and 27 slide the archive panel in. Otherwise it slides out and stops
    // drawing once fully off screen.
    if(game2.menuState!=6&&game2.menuState!=12&&game2.menuState!=27)
    {
      if(game2.snapHp7<=-panelW)
      {
        return;
      }
      game2.snapHp7-=Math.max(1,slotW);
    }   
    else           
    {
      int j=this.screenWidth-panelW>>1;
      if(game2.snapHp7<j)
      {
      game2.snapHp7+=Math.max(1,slotW);
      } 
    else if(game2.snapHp7>j)
    {
      game2.snapHp7=j;
    }
      
    }
    int panelX=game2.snapHp7;
    // Centred vertically. This goes negative when the slots are taller than the screen.
    int panelTop=this.screenHeight-totalHgap>>1;
    for(int n=0;n<slotCount;n++)
    {
      setClipActive(g,false);
      int rectX=panelX;
      int rectY=panelTop+(slotH+slotGap)*n;

      if(game2.slotCursor==n)
       {
        g.setColor(7369844);      
       }
      else
      {
        g.setColor(4474952);
      }    
        g.fillRect(rectX,rectY,panelW,slotH);
        g.setColor(1116937);
        g.drawRect(rectX,rectY,panelW-1,slotH-1);
        g.setColor(6316128);
        g.drawRect(rectX+2,rectY+2,panelW-5,slotH-5);
      if(this.game2.slotCursor==n) 
     { 
      g.setColor(16777215);
      } 
      else
      {        
         g.setColor(10921638); 
      }   
       // A name containing "[" is split into two lines, with the part from the bracket on the
       // second line.
       int bracketPos=game2.saveSlots[n].indexOf("[");
       if(bracketPos==-1)    
       {                   
          g.drawString(game2.saveSlots[n], rectX+(panelW- game2.measureText(game2.saveSlots[n])>>1),rectY+(slotH-this.fontHeight>>1),20);
       }
       else 
       { 
            String head=game2.saveSlots[n].substring(0,bracketPos);
            String tail=game2.saveSlots[n].substring(bracketPos);
            g.drawString(head, rectX+(panelW- game2.measureText(head)>>1),rectY+6,20);
            g.drawString(tail, rectX+((panelW- game2.measureText(tail)-this.fontHeight)>>1),rectY+fontHeight+8,20);     
       } 
          
      
    } 

    if(game2.menuState==12 )
    {
        String msg ="保存到存档";
        // Only cursors 0 to 2 get a slot numeral. Any other value leaves the name without one.
        if(game2.slotCursor==0)
          msg=msg+"一";
        else if(game2.slotCursor==1)
          msg=msg+"二";
         else if(game2.slotCursor==2)
          msg=msg+"三";
        
     msg=msg+"吗？";
     // The box is 25 px wider than the text and centred horizontally.
     int slewW=game2.measureText(msg)+25;
     drawTextBox(g,msg,this.screenWidth-slewW >>1,this.screenHeight-(fontHeight<<1)>> 1,slewW);     
    }
     if(game2.menuState==27 )
    {
        String msg ="成功保存到存档";
        if(game2.slotCursor==0)
          msg=msg+"一";
        else if(game2.slotCursor==1)
          msg=msg+"二";
         else if(game2.slotCursor==2)
          msg=msg+"三";
        
     msg=msg+"！";
     int slewW=game2.measureText(msg)+25;
     drawTextBox(g,msg,this.screenWidth-slewW >>1,this.screenHeight-(fontHeight<<1)>> 1,slewW);     
    }

    drawCenteredIconLabel(g,panelX,5,panelW,"存档");

}
}
