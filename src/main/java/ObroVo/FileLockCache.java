/*
 * Stores one string in the file at the given path and coordinates access through a sibling ".lock"
 * file; every method ignores its key argument. setInt waits until StringUtils.tryLock returns a
 * non-empty result, using value as a timeout in milliseconds for deciding the lock file is stale,
 * and remove deletes the lock file. getString and setString read and write the file contents, and
 * writes create missing parent directories first.
 */
package ObroVo;

import java.io.File;

class FileLockCache implements SettingsStore {
    /**
     * Shared monitor passed to StringUtils.pause while polling for the lock.
     */
    private static final Object LOCK = new Object();
    private String path;

    FileLockCache(String path){
        this.path = path;
    }

    private String lockFilePath(){
        return path + ".lock";
    }
    private void createParentDirs(){
        String dir = new File(path).getParent();
        if (!StringUtils.isEmpty(dir)){
            File dirFile = new File(dir);
            if (!dirFile.exists()){
                dirFile.mkdirs();
            }
        }
    }

    @Override
    public boolean hasKey(String key) throws Exception {
        // Reports true for every key, whether or not the file exists.
        return true;
    }

    @Override
    public String getString(String key) throws Exception {
        if(!StringUtils.fileExists(path)){
            // A missing file reads as null, not as an empty string.
            return null;
        }
        else{
            return TextFileIo.read(FileUtilities.DEFAULT_ENCODING,path,TextFileIo.OPTIONAL);
        }

    }
    @Override
    public void setInt(String key, int value) throws Exception {
        createParentDirs();
        String lockpath =lockFilePath();
        String str = StringUtils.tryLock(null,path);
        long lockt = System.currentTimeMillis();
        long curt;
        long ft = System.currentTimeMillis()+value;
        long lt = StringUtils.lastModified(lockpath);
        // A lock file last modified more than value ms ago counts as stale and is deleted up
        // front; with value 5000, a lock touched 6 seconds ago is removed.
        if(lt < lockt-value){
            StringUtils.deleteFile(lockpath);
        }

        // wait for the lock; the lock file is removed once the timeout has passed
        while(str.equals("")){
            StringUtils.pause(LOCK,50,true);
            curt = System.currentTimeMillis();
            lt = StringUtils.lastModified(lockpath);
            // A newer modification time means the holder is still active, so the deadline restarts
            // from now.
            if(lt>lockt){
                lockt= curt;
                ft = System.currentTimeMillis()+value;
            }
            else{
                // The lock file is deleted only once the deadline passes with no change; otherwise
                // the lock is retried on this poll.
                if(curt>ft){
                    StringUtils.deleteFile(lockpath);
                    lockt= curt;
                    ft = System.currentTimeMillis()+value;
                }
                else{
                    str = StringUtils.tryLock(null,path);
                }
            }
        }
    }

    @Override
    public void setString(String key, String val) throws Exception {
        createParentDirs();
        TextFileIo.write(FileUtilities.DEFAULT_ENCODING, val, path, TextFileIo.OPTIONAL,false);

    }

    @Override
    public void remove(String key) throws Exception {
        StringUtils.deleteFile(lockFilePath());
    }
}
