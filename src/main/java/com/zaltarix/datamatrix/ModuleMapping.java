package com.zaltarix.datamatrix;

/**
 * Class for initialization and automatical placement of data codewords
 * into the configuration rows and columns, inclusive of the detection 
 * of fulfilled configuration rows.
 */
public class ModuleMapping {
    
    /** Code bytes. */
    private int[] code;
    /** Cols in the  mapping matrix. */  
    private int ncol;
    /** Rows in the mapping matrix. */
    private int nrow;
    /** Codeword count. */ 
    private int codeLength;
    /** Bits mapping matrix. */
    private boolean[] modules;
    /** Marker mapping matrix. */ 
    private boolean[] marked;
    
    
    /**
     * Construct new instance to read from the bit matrix.
     * 
     * @param  modules  Bit matrix
     * @param  cols   Total columns
     * @param  rows     Total rows
     */
    public ModuleMapping(boolean[] modules, int cols, int rows) {
        
        this.modules = modules;
        this.ncol = cols;
        this.nrow = rows;
        this.codeLength = modules.length / 8;
        
        this.marked = new boolean[modules.length];
        this.code = new int[codeLength];
        
        ecc200(true);
        
    } // ModuleMapping
    
    
    /**
     * Create new instance to write into bit matrix.
     * 
     * @param  code  Code array
     * @param  cols   Total columns
     * @param  rows  Total rows
     */
    public ModuleMapping(int[] code, int cols, int rows) {
        
        this.code = code;
        this.ncol = cols;
        this.nrow = rows;
        this.codeLength = code.length;
        
        this.modules = new boolean[ncol * nrow];
        this.marked = new boolean[modules.length];
        
        // Corner finder marks
        modules[nrow*ncol - 1] = true;
        modules[nrow*ncol - ncol - 2] = true;
        
        ecc200(false);
        
    } // ModuleMapping
    
    
    /**
     * Module mapping.
     * 
     * @param  row   Module row index
     * @param  col   Module column index
     * @param  chr   Byte index within the code
     * @param  bit   Bit index within the byte
     * @param  set   Read/Write flag (true reads from the modules)
     */ 
    private void module(int row, int col, int chr, int bit, boolean set) {
        
        if (row < 0) {
            row += nrow;
            col += 4 - ((nrow + 4) % 8);
        }
        if (col < 0) {
            col += ncol;
            row += 4 - ((ncol + 4) % 8);
        }
        if (set) {
            if (modules[ncol * row + col]) {
                code[codeLength - chr] |= (1 << 8 - bit);
            }
        } else {
            modules[ncol * row + col] = (code[codeLength - chr] & (1 << 8 - bit)) != 0;
        }
        
        marked[ncol * row + col] = true;
        
    } // module
    
    
    /**
     * Module mapping.
     * 
     * @param  row   Module row index
     * @param  col   Module column index
     * @param  chr   Byte index within the code
     * @param  set   Read/Write flag
     */ 
    private void utah(int row, int col, int chr, boolean set) {
        
        module(row - 2, col - 2, chr, 1, set);
        module(row - 2, col - 1, chr, 2, set);
        module(row - 1, col - 2, chr, 3, set);
        module(row - 1, col - 1, chr, 4, set);
        module(row - 1, col, chr, 5, set);
        module(row, col - 2, chr, 6, set);
        module(row, col - 1, chr, 7, set);
        module(row, col, chr, 8, set);
        
    } // utah
    
    
    /**
     * Module mapping.
     * 
     * @param  chr   Byte index within the code
     * @param  set   Read/Write flag
     */ 
    private void corner1(int chr, boolean set) {
        
        module(nrow - 1, 0, chr, 1, set);
        module(nrow - 1, 1, chr, 2, set);
        module(nrow - 1, 2, chr, 3, set);
        module(0, ncol - 2, chr, 4, set);
        module(0, ncol - 1, chr, 5, set);
        module(1, ncol - 1, chr, 6, set);
        module(2, ncol - 1, chr, 7, set);
        module(3, ncol - 1, chr, 8, set);
        
    } // corner1
    
    
    /**
     * Module mapping.
     * 
     * @param  chr   Byte index within the code
     * @param  set   Read/Write flag
     */
    private void corner2(int chr, boolean set) {
        
        module(nrow - 3, 0, chr, 1, set);
        module(nrow - 2, 0, chr, 2, set);
        module(nrow - 1, 0, chr, 3, set);
        module(0, ncol - 4, chr, 4, set);
        module(0, ncol - 3, chr, 5, set);
        module(0, ncol - 2, chr, 6, set);
        module(0, ncol - 1, chr, 7, set);
        module(1, ncol - 1, chr, 8, set);
        
    } // corner2
    
    
    /**
     * Module mapping.
     * 
     * @param  chr   Byte index within the code
     * @param  set   Read/Write flag
     */
    private void corner3(int chr, boolean set) {
        
        module(nrow - 3, 0, chr, 1, set);
        module(nrow - 2, 0, chr, 2, set);
        module(nrow - 1, 0, chr, 3, set);
        module(0, ncol - 2, chr, 4, set);
        module(0, ncol - 1, chr, 5, set);
        module(1, ncol - 1, chr, 6, set);
        module(2, ncol - 1, chr, 7, set);
        module(3, ncol - 1, chr, 8, set);
        
    } // corner3
    
    
    /**
     * Module mapping.
     * 
     * @param  chr   Byte index within the code
     * @param  set   Read/Write flag
     */
    private void corner4(int chr, boolean set) {
        
        module(nrow - 1, 0, chr, 1, set);
        module(nrow - 1, ncol - 1, chr, 2, set);
        module(0, ncol - 3, chr, 3, set);
        module(0, ncol - 2, chr, 4, set);
        module(0, ncol - 1, chr, 5, set);
        module(1, ncol - 3, chr, 6, set);
        module(1, ncol - 2, chr, 7, set);
        module(1, ncol - 1, chr, 8, set);
        
    } // corner4
    
    
    /**
     * Module initialization.
     * 
     * @param  set   Read/Write flag
     */
    private void ecc200(boolean set) {
        
        int chr = 1;
        int row = 4;
        int col = 0;
        do {
            // repeatedly first check for one of the special corner cases, then...
            if (row == nrow && col == 0) {
                corner1(chr++, set);
            }
            if (row == nrow - 2 && col == 0 && ncol % 4 != 0) { 
                corner2(chr++, set);
            }
            if (row == nrow - 2 && col == 0 && ncol % 8 == 4) {
                corner3(chr++, set);
            }
            if (row == nrow + 4 && col == 2 && ncol % 8 == 0) {
                corner4(chr++, set);
            }
            
            // sweep upward diagonally, inserting successive characters, ...
            do {
                
                if (row < nrow && col >= 0 && !marked[row * ncol + col]) {
                    utah(row, col, chr++, set);
                }
                row -= 2;
                col += 2;
                
            } while (row >= 0 && (col < ncol));
            row += 1;
            col += 3;
            
            // and then sweep downward diagonally, inserting successive characters, ...
            do {
                if (row >= 0 && col < ncol && !marked[row * ncol + col]) {
                    utah(row, col, chr++, set);
                }
                row += 2;
                col -= 2;
                
            } while ((row < nrow) && col >= 0);
            row += 3;
            col += 1;
            
            // ...until the entire array is scanned
        } while (row < nrow || col < ncol);
        
    } // ecc200
    
    
    /**
     * Getter for the code.
     * 
     * @return    Class variable <i>code</i>: Codewords of the mapping.
     */
    public int[] getCode() {
        
        return code;
        
    } // getCode
    
    
    /**
     * Getter for module mapping.
     * 
     * @return  Class variable <i>modules</i>: Mapping of modules.
     */
    public boolean[] getModules() {
        
        return modules;
        
    } // getModules
        
} // ModuleMapping
