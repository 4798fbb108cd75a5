/**
 * Speed settings: minSpeed is copied into Scheduler slots, and a negative value stops scheduling.
 */
public class Tuning {

    short minSpeed = 0;
    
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
