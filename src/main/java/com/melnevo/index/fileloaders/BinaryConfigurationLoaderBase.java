/*
 * Reads the whole file into a byte array and hands the bytes to the subclass hook, which builds a
 * configuration in the index layer. Storage and service failures from that hook are rewrapped as
 * IOException, so callers see a single failure type; otherwise a message naming the file is
 * returned.
 */
package com.melnevo.index.fileloaders;

import java.io.File;
import java.io.IOException;

import org.conqat.engine.core.driver.specification.SpecificationLoader;
import org.conqat.engine.index.IndexLayer;
import org.conqat.engine.persistence.distribution.ILockProvider;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.service.error.ServiceException;
import org.conqat.engine.service.fileloader.IFileLoader;
import org.conqat.lib.commons.filesystem.FileSystemUtils;

/**
 * Base class for configuration loaders that work on binary files.
 */
public abstract class BinaryConfigurationLoaderBase implements IFileLoader {

    @Override
    public String loadFile(File file, IndexLayer index, SpecificationLoader specLoader, ILockProvider lockProvider)
            throws IOException {
        try {
            byte[] fileContent = FileSystemUtils.readFileBinary(file);
            createConfiguration(index, specLoader, fileContent);
        } catch (StorageException | ServiceException e) {
            // The original exception is kept as the cause, so its stack trace survives the
            // rewrapping.
            throw new IOException("Failed loading configuration:" + e.getMessage(), e);
        }
        return "Successfully loaded: " + file;
    }
    
    /** 
     * Create configuration based on the given binary file content.
     */
    protected abstract void createConfiguration(IndexLayer index, SpecificationLoader specLoader,
            byte[] fileContent) throws StorageException, ServiceException;

}
