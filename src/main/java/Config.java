/**
 * Holds integer settings; initialSize copies bufferSize's initial 30 when an object is built.
 */
class Config {
    int low;
    
    int high;
    
    int zero = 0;
    
    int bufferSize = 30;
    
    int initialSize = bufferSize;
    
    int mask = (int) 0xFFFF0000;

    String title;
}
