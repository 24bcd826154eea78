/* Replacement for the maker's client library (resource/webTree.js, ParamWebUI.treeJSPath), written from
   this project's calls. The pages that link it call the tree objects (getNodeId, getNodeName,
   getIsContainer, getCheckStateByNode, setCheckState, selectAllChildren, getCheckedNodeIds) that
   com.cyvonia.webtree.WebTreeClient.createTree writes into the page together with each tree, so this
   file has to supply nothing more; it is kept so that the link answers. Plain ES5. */
