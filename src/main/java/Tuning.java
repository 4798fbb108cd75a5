/**
 * An animation: its id is copied into Scheduler slots, and a negative id stops scheduling.
 */
public class Tuning {

    short id = 0;
    
    short maxSpeed = 20;
    
    short defaultSpeed = 20;
    
    short step = 1;
    
    short offset = 0;
    
    short sentinel = -1;
    
    short scale = 0;
    
    short bias = 0;
    
    short base = 0;
    
    short[] curve;
    

}
