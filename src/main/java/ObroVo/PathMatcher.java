/*
 * Matches XML nodes against a small path expression that parse turns into one of four modes: match
 * everything, a single attribute step, a single node step, or an absolute step path. The first
 * three are checked against each node alone. A step path is matched during a tree walk: update
 * seeds a state at the root and later binds a child node to the state whose context is its parent,
 * while matches tests that state's next step and pushes a new state when an inner step matches.
 * parse must run before matches or update.
 */
package ObroVo;

import java.util.Vector;

class PathMatcher
{
// 0 = single attribute, 1 = single step, 2 = step path, 3 = matches everything
private int mode;                          
/**
 * Holds the untrimmed path as given, returned by getText.
 */
private TextBuffer text             = new TextBuffer();
private PathStep attributeMatcher = new PathStep();
private Vector steps                = new Vector();
/**
 * Stack of PathState objects for step-path mode; matches uses the last one.
 */
private Vector states               = new Vector();

public PathMatcher()
{
  reset();  
}

public void reset()
{
  mode = 0;
  
  text.clear();
  attributeMatcher.reset();
  steps.clear();
  states.clear();
  
  return;  
}

public String getText()
{
  return text.getValue();
}

public int parse(String path)
{
  // Clearing first means a failed parse leaves mode 0 with no steps.
  reset();
  
  TextBuffer buffer = new TextBuffer();
  buffer.setValue(path);     
  buffer.trim(); 
    
  text.setValue(path);
    
  int result = 0;
    
  // An empty path or a lone "/" matches every node.
  if (buffer.length() == 0 || buffer.equalsText("/"))
  {
    mode = 3;         
  }
  else if (buffer.startsWith("@"))
  {
    result = attributeMatcher.parse(path);
    if (result == 0)  
    {
      mode = 0;
    }
  }
  else if (buffer.startsWith("/"))
  {   
    TextBuffer sb = new TextBuffer();
    Tokenizer st = new Tokenizer();
    // Tokens are split on "/" and blank ones skipped, so "/a//b" yields the two steps a and b.
    st.setInput(path, "/");
    while (st.hasMoreTokens())
    {
      sb.setValue(st.nextToken());
      sb.trim();
      
      if (sb.length() > 0)
      {
        PathStep step = new PathStep();
        result = step.parse(sb.getValue());  
        if (result != 0)
        {
          // The first step that fails to parse ends parsing with its code, leaving mode as reset
          // set it.
          return result;
        }
        steps.add(step);
      }
    }

    if (result == 0)
    {
      mode = 2;   
    }
  }
  else
  {
    result = attributeMatcher.parse(path);
    // A bare single step may not use the descendant or self axis; such a path is rejected with
    // result 1.
    if (attributeMatcher.isDescendantAxis() || attributeMatcher.isSelfAxis()) {
      result = 1;
    }
      
    if (result == 0)  
    {
      mode = 1;       
    }
  }  
  
  return result;  
}

public boolean matches(XmlNode node)
{
  if (mode == 3)
  {
    return true;
  }
  
  if (mode == 0)
  {
    return attributeMatcher.matchesAttribute(node);
  }
  
  if (mode == 1)
  {
    return attributeMatcher.matchesNode(node);
  }
  
  if (mode == 2)
  {  
    // No states means update never seeded the path, e.g. the root failed the first step.
    if (states.size() == 0)
    {
      return false;
    }
    
    PathState state = (PathState)states.lastElement();
    // A state with no current node matches only once every step is consumed; a one-step path whose
    // step matched the root starts at index 1, which equals steps.size().
    if (state.getCurrentNode() == null)
    {
      if (state.getStepIndex() >= steps.size())
      {
        return true;
      }            
    }
    else if (state.getStepIndex() < steps.size() && state.matchStep(node, (PathStep)steps.get(state.getStepIndex())))
    {
      // Matching the last step is a hit; an inner step instead pushes a state whose context is
      // this node, so update can bind its children to the next step.
      if (state.getStepIndex() == steps.size() - 1)
      {
        // found match at end of path
        return true;   
      }
      else
      {
        // move to next step, add new state
        PathState newState = new PathState();
        newState.setContextNode(node);
        newState.setStepIndex(state.getStepIndex() + 1);          
        if (steps.size() > state.getStepIndex() + 1)
        {
          newState.setLookAhead(((PathStep)steps.get(state.getStepIndex() + 1)).getLookAhead());                     
        }
        states.add(newState);
      }
    }
    
    return false;
  }
  
  return false;
}

public void update(XmlNode parent, XmlNode node)
{
  if (mode != 2) 
  {
    return;
  }
  
  // if parent == null, we are at the start, create a default 
  // state for start of path
  
  if (parent == null)
  {
    // reset states to initial one
    states.clear();
  
    PathState state = new PathState();
    state.setContextNode(node);
    
    PathStep step = (PathStep)steps.get(0);
    boolean save = false;
    
    // A descendant or self first step stays at index 0 to be tried on later nodes; otherwise the
    // root must match step 0 and the state starts at step 1, and if it fails no state is saved.
    if (step.isDescendantAxis() || step.isSelfAxis())
    {
      state.setStepIndex(0);
      save = true;
    }
    else
    {
      if (step.matchesNode(node))
      {
        state.setStepIndex(1);
        save = true; 
      }
    }
    
    if (steps.size() > 1)
    {
      state.setLookAhead(((PathStep)steps.get(1)).getLookAhead());  
    }
    
    if (save)
    {
      states.add(state);
    }
  }
  else
  {                      	  
    for (int i = 0; i < states.size(); i++)
    {
      PathState state = (PathState)states.get(i);
      // A child of a state's context node becomes that state's current node, and all states after
      // it are dropped because they belong to an earlier subtree.
      if (state.getContextNode() == parent)
      {
        state.setCurrentNode(node);
        
        // if current state is matched and has a parent
        // discard any following states as not relevant
        
        for (int j = states.size() - 1; j > i; j--)
        {
          states.removeElementAt(j);
        }
      }
    }
  }
  
  return;  
}
}
