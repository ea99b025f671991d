package ObroVo;

import java.util.List;

/**
 * Lists available value names and resolves a name to its value.
 */
public interface ValueProvider {
   List<String> listValues();

   String resolve(String name) throws Exception;
}
